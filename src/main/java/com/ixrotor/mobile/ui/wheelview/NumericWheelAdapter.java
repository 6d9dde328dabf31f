/*
 * Produces each wheel item's text from its index on demand, so no list of numbers is kept.
 */
package com.ixrotor.mobile.ui.wheelview;

/**
 * Wheel items are the whole numbers from minValue to maxValue, both included.
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// With minValue 1 and maxValue 12 this gives 12 items, index 0 being "1".
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return Integer.toString(minValue + index);
	}

	@Override
	public int getMaximumLength() {
		// Counts a minus sign as a character: for -5 to 10 both ends have length 2. WheelView
		// sizes its width from this.
		return Math.max(Integer.toString(maxValue).length(), Integer.toString(minValue).length());
	}
}

package com.valtavan.mobile.report;

import android.content.Context;

/**
 * A query condition (see QueryViewFilter) that GeneralLmlReader reads from a layout with its own
 * width and height; x and y go to View.setX and View.setY.
 */
public class GeneralEditText extends QueryViewFilter {
	private int w;
	private int h;

	public GeneralEditText(Context context) {
		super(context);
	}

	public void setW(int w) {
		this.w = w;
	}

	public void setH(int h) {
		this.h = h;
	}
}

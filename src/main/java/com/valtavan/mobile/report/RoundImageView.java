/*
 * Turns every colour background into a rounded GradientDrawable.
 */
package com.valtavan.mobile.report;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

/**
 * Text button whose background colour is drawn with rounded corners.
 */
public class RoundImageView extends TextView {

	public RoundImageView(Context context) {
		super(context);
	}

	@Override
	public void setBackgroundColor(int color) {
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(color);
		// 6 dp in pixels, e.g. 12 px at density 2.
		bg.setCornerRadius(6 * getResources().getDisplayMetrics().density);
		setBackgroundDrawable(bg);
	}
}

/*
 * Converts between dp and px by the display's density, rounding to the nearest whole pixel.
 */
package com.ixrotor.mobile.util;

import android.content.Context;

public class DipUtil {

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// At density 2.75, 60 dp gives 165 + 0.5, truncated to 165.
		return (int) (dipValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}

package com.valtavan.tab;

/**
 * Animations for the next screen change (overridePendingTransition); 0 means none.
 */
public class AnimCommon {

	public static int in = 0;
	public static int out = 0;

	public static void clear() {
		in = 0;
		out = 0;
	}
}

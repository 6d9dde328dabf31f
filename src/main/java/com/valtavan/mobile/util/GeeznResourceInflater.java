package com.valtavan.mobile.util;

import android.content.Context;

/**
 * Finds a resource of the app by its type and name.
 */
public class GeeznResourceInflater {

	/** The resource's id, 0 when the app has none of that name. */
	public static int getResourceIDByValue(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}

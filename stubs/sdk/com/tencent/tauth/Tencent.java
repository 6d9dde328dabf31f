package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * Stand-in for the QQ SDK (no registry serves it; sharing is a sign-in service's): shareToQQ keeps the
 * share in lastShared, so that a test can read what the app shared, and answers the listener at once:
 * complete, or an error when QQ is not installed. "Installed" is the setting "qq_installed" in the
 * shared preferences "sdk_stubs", true by default.
 */
public class Tencent {
	public static Bundle lastShared;
	private final Context context;

	private Tencent(Context context) {
		this.context = context;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(context);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		if (!context.getSharedPreferences("sdk_stubs", Context.MODE_PRIVATE).getBoolean("qq_installed", true)) {
			listener.onError(new UiError("QQ未安装"));
			return;
		}
		lastShared = params;
		listener.onComplete(new JSONObject());
	}
}

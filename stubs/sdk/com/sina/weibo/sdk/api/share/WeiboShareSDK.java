package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the Weibo SDK (no registry serves that SDK generation; sharing is a sign-in service's):
 * the API it makes keeps each request sent in lastSent, so that a test can read what the app shared.
 * "Installed" is the setting "weibo_installed" in the shared preferences "sdk_stubs", true by default.
 */
public class WeiboShareSDK {
	public static SendMultiMessageToWeiboRequest lastSent;

	public static IWeiboShareAPI createWeiboAPI(final Context context, String appKey) {
		return new IWeiboShareAPI() {
			public boolean registerApp() {
				return true;
			}

			public boolean isWeiboAppInstalled() {
				return context.getSharedPreferences("sdk_stubs", Context.MODE_PRIVATE).getBoolean("weibo_installed", true);
			}

			public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
				lastSent = request;
				return true;
			}
		};
	}
}

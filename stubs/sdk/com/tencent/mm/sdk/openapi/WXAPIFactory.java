package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Stand-in for the WeChat SDK (no registry serves this SDK generation; sharing is a sign-in service's):
 * the API it makes keeps each request sent in lastSent, so that a test can read what the app shared.
 * "Installed" is the setting "wechat_installed" in the shared preferences "sdk_stubs", true by default;
 * an installed WeChat supports the API.
 */
public class WXAPIFactory {
	public static SendMessageToWX.Req lastSent;

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String appId) {
				return true;
			}

			public boolean isWXAppInstalled() {
				return context.getSharedPreferences("sdk_stubs", Context.MODE_PRIVATE).getBoolean("wechat_installed", true);
			}

			public boolean isWXAppSupportAPI() {
				return isWXAppInstalled();
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				lastSent = req;
				return true;
			}
		};
	}
}

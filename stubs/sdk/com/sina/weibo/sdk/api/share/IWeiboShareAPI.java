package com.sina.weibo.sdk.api.share;

import android.app.Activity;

/**
 * Stand-in for the Weibo SDK's share API (no registry serves that SDK generation): see WeiboShareSDK.
 */
public interface IWeiboShareAPI {
	boolean registerApp();

	boolean isWeiboAppInstalled();

	boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);
}

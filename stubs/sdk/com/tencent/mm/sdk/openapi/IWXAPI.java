package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's API (no registry serves this SDK generation): see WXAPIFactory.
 */
public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	boolean sendReq(SendMessageToWX.Req req);
}

package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's shared message (no registry serves that SDK generation).
 */
public class WeiboMultiMessage {
	public WebpageObject mediaObject;
	public ImageObject imageObject;
}

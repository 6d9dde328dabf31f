package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's web page share (no registry serves this SDK generation).
 */
public class WXWebpageObject {
	public String webpageUrl;
}

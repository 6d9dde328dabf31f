package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

/**
 * Stand-in for the WeChat SDK's shared message (no registry serves this SDK generation).
 */
public class WXMediaMessage {
	public final WXWebpageObject mediaObject;
	public String title;
	public Bitmap thumbImage;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	public void setThumbImage(Bitmap thumbImage) {
		this.thumbImage = thumbImage;
	}
}

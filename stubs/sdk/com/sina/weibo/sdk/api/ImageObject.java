package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/**
 * Stand-in for the Weibo SDK's image share (no registry serves that SDK generation).
 */
public class ImageObject {
	public Bitmap image;

	public void setImageObject(Bitmap image) {
		this.image = image;
	}
}

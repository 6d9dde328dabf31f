/*
 * Holds one frame's bitmap and delay, linkable through nextFrame into a chain.
 */
package com.valtavan.mobile.component.gif;

import android.graphics.Bitmap;

public class GifFrame {
	public GifFrame(Bitmap im,int del){
		image = im;
		delay = del;
	}
	public Bitmap image;
	// 每帧图像间隔的时间
	public int delay;
	public GifFrame nextFrame = null;
}

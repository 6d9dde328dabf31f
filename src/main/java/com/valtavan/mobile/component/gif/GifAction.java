/*
 * Callback with one method taking a parse status flag and a frame index.
 */
package com.valtavan.mobile.component.gif;

public interface GifAction{
	public void parseOk(boolean parseStatus,int frameIndex);
}

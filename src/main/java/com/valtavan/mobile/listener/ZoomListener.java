/*
 * Declares one callback that passes a URL string on zoom.
 */
package com.valtavan.mobile.listener;

public interface ZoomListener {
	
	/**
	 * 获取手势的放大缩小
	 */
	public void onZoom(String url);

}

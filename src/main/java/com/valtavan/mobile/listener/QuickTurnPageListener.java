/*
 * Declares one callback that passes a URL string to the implementer.
 */
package com.valtavan.mobile.listener;

public interface QuickTurnPageListener {

	/**
	 * 从子报表或其他报表点击报表的“快速翻页”处跳到当前子报表或者当前报表
	 * @param url - 该方法将传入一个查询条件字符串，需调用在url上加上这个参数来重新获取父报表。例如如果url为xxx.raq&xx=ss则应在url上加上后面的传递参数获取父报表
	 */
	public void onQuickTurnPage(String url);

}

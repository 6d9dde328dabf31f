/*
 * Declares one callback, onQuery, through which an implementer receives a URL string.
 */
package com.valtavan.mobile.listener;

public interface QueryListener {

	/**
	 * 文本输入框(下面简称为文本框)点击后将在父报表的“关键字”处形成键/值对，同时在父报表的“输入框中”加入格式<键名:键值>
	 * @param url - 该方法将传入一个查询条件字符串，需调用在url上加上这个参数来重新获取父报表。例如如果url为xxx.raq&xx=ss则应在url上加上后面的传递参数获取父报表
	 */
	public void onQuery(String url);

}

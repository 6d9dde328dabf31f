package com.valtavan.mobile.listener;

public interface HrefListener {
	
	/**
	 * 交点报表超链接来源是交点报表
	 * @param url - 格式如分公司年度任务完成情况.raq&area=A&year=b&area2=d,area、year这些参数为单元格的名称
	 */
	public void onHref(String url);

}

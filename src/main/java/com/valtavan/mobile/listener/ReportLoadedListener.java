package com.valtavan.mobile.listener;

public interface ReportLoadedListener {
	
	/**
	 * 报表加载完成后回调
	 * @param rptName - 报表名称
	 */
	public void onLoad(String rptName);

}

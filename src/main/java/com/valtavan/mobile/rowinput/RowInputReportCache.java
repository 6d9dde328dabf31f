package com.valtavan.mobile.rowinput;

import org.json.JSONObject;

/**
 * 行式录入报表的缓存: the whole JSON text of a loaded row-input (link) report, kept by report id
 * so that local submits can edit it in memory. Callers look it up by id only; the parameters it
 * was loaded with go into the data file's name instead (GeeznRowInputUtil.encodeFileName).
 */
public class RowInputReportCache {
	private String id;
	private String reportData;

	public RowInputReportCache(String reportId, JSONObject reportParams, String reportJsonText) {
		this.id = reportId;
		this.reportData = reportJsonText;
	}

	public String getId() {
		return id;
	}

	public String getReportData() {
		return reportData;
	}

	public void setReportData(String reportData) {
		this.reportData = reportData;
	}
}

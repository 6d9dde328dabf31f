package com.valtavan.mobile.rowinput;

import org.json.JSONObject;

/**
 * 行式录入提交目标: the target report's id, its link parameters, its name (for display) and the
 * name of its data file under those parameters.
 */
public class LinkInfo {
	private String linkid;
	private JSONObject linkParams;
	private String linkName;
	private String fileName;

	public String getLinkid() {
		return linkid;
	}

	public void setLinkid(String linkid) {
		this.linkid = linkid;
	}

	public JSONObject getLinkParams() {
		return linkParams;
	}

	public void setLinkParams(JSONObject linkParams) {
		this.linkParams = linkParams;
	}

	public String getLinkName() {
		return linkName;
	}

	public void setLinkName(String linkName) {
		this.linkName = linkName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}

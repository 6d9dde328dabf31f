/*
 * A plain holder for one report resource entry: id, type, name, description, the raq, argRaq and
 * showQry strings also parsed by V4IntentParam, and its child entries kept as an unparsed
 * JSONArray.
 */
package com.valtavan.mobile.util;

import org.json.JSONArray;

public class ReportDir {

	private String resid;
	private String restype;
	private String resname;
	private String resdesc;
	private String raq;
	private String argRaq;
	private String showQry;
	/**
	 * This field is public as well as exposed by accessors, so callers can read or replace it
	 * directly. The setter stores the array reference it is given, so later changes to that array
	 * show here.
	 */
	public JSONArray childrens;
	
	public JSONArray getChildrens() {
		return childrens;
	}

	public void setChildrens(JSONArray childrens) {
		this.childrens = childrens;
	}

	public String getResid() {
		return resid;
	}

	public void setResid(String resid) {
		this.resid = resid;
	}

	public String getRestype() {
		return restype;
	}

	public void setRestype(String restype) {
		this.restype = restype;
	}

	public String getResname() {
		return resname;
	}

	public void setResname(String resname) {
		this.resname = resname;
	}

	public String getResdesc() {
		return resdesc;
	}

	public void setResdesc(String resdesc) {
		this.resdesc = resdesc;
	}

	public String getRaq() {
		return raq;
	}

	public void setRaq(String raq) {
		this.raq = raq;
	}

	public String getArgRaq() {
		return argRaq;
	}

	public void setArgRaq(String argRaq) {
		this.argRaq = argRaq;
	}

	public String getShowQry() {
		return showQry;
	}

	public void setShowQry(String showQry) {
		this.showQry = showQry;
	}
}

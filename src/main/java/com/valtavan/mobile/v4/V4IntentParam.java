/*
 * A process-wide singleton holding the parameters of the current report. parseFromJson overwrites
 * every field from one JSON object and fills in defaults. The query-panel predicates then read
 * showQry. Since all readers share one instance, each parse replaces the previous values for
 * everyone, and the setters can adjust single fields afterward.
 */
package com.valtavan.mobile.v4;

import android.text.TextUtils;

import com.ixrotor.mobile.util.Base64Util;

import org.json.JSONObject;

public class V4IntentParam {

	/**
	 * Created eagerly, and the private constructor keeps getInst as the only way to reach it.
	 */
	private static V4IntentParam _inst = new V4IntentParam();
	private V4IntentParam(){}
	public static V4IntentParam getInst(){
		return _inst;
	}
	
	//raq,argRaq,showQry,isV4,argJson
	
	private String raq;
	private String argRaq;
	private String showQry;
	/**
	 * Set by each parse: true when showQry is given.
	 */
	private boolean isV4;
	private String argJson;
	
	private String reportType;
	private String reportName;
	private String reportID;
	
	public void parseFromJson(JSONObject param){
		
		// optString gives "" for a missing key, so these string fields hold empty strings rather
		// than null after a parse.
		raq = param.optString("raq");
		argRaq = param.optString("argRaq");
		// Derives the argument report name, for example "sales.raq" becomes "sales_arg.raq". A raq
		// without ".raq" leaves argRaq empty.
		if(TextUtils.isEmpty(argRaq) && !TextUtils.isEmpty(raq) && raq.lastIndexOf(".raq") >= 0){
			// lastIndexOf picks the last ".raq". For example, "a.raq.raq" becomes "a.raq_arg.raq".
			// A non-empty argRaq from the JSON is kept as given.
			argRaq = raq.substring(0, raq.lastIndexOf(".raq")) + "_arg.raq";
		}
		showQry = param.optString("showQry");
		isV4 = !TextUtils.isEmpty(showQry);
		
		// The key read is "argJSON", not "argJson".
		argJson = param.optString("argJSON");
		// Without a value, argJson becomes "{}", so callers always get JSON object text. Otherwise
		// the Base64 bytes are decoded and turned into a String using the platform default
		// charset.
		if(TextUtils.isEmpty(argJson)){
			argJson = "{}";
		}else{
			argJson = new String(Base64Util.decode(argJson));
		}
		
		// Read from the "reportId" key.
		reportID = param.optString("reportId");
		reportType = param.optString("reportType");
		reportName = param.optString("reportName");
		
	}
	
	/**
	 * showQry "qryFirst" makes isQueryShow and hasQueryPanel true and hasQueryButton false.
	 * "rptFirst" makes isQueryShow false and the other two true. Any other value, including empty,
	 * makes all three false.
	 */
	public boolean isQueryShow(){
		
		return "qryFirst".equals(showQry);
	}
	
	public boolean hasQueryPanel(){
		
		return "qryFirst".equals(showQry) || "rptFirst".equals(showQry);
	}
	
	public boolean hasQueryButton(){
		
		return "rptFirst".equals(showQry);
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

	public boolean isV4() {
		return isV4;
	}

	public void setV4(boolean isV4) {
		this.isV4 = isV4;
	}

	public String getArgJson() {
		return argJson;
	}

	public void setArgJson(String argJson) {
		this.argJson = argJson;
	}

	public String getReportType() {
		return reportType;
	}

	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getReportID() {
		return reportID;
	}

	public void setReportID(String reportID) {
		this.reportID = reportID;
	}
	
	
	
}

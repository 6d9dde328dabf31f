/*
 * A plain holder that carries values together, with accessors only: an int and a type string, a
 * report file name and resource type, a JSON result, a JSON array of argument names, and a
 * NormalInputReportEngine.
 */
package com.valtavan.mobile.v4;

import com.ixrotor.mobile.inputreport.engine.NormalInputReportEngine;

import org.json.JSONArray;
import org.json.JSONObject;

public class V4ArgRaqBackInfo {

	/**
	 * An int rather than a boolean. The accessors pass any value through unchanged.
	 */
	private int islml;
	private String lmlType;
	
	private String raq;
	private String restype;
	/**
	 * The setters store references without copying, so changes made to the JSONObject, JSONArray
	 * or engine through another reference show up here.
	 */
	private JSONObject result;
	private JSONArray argNames;
	private NormalInputReportEngine engine;
	
	public int getIslml() {
		return islml;
	}
	public void setIslml(int islml) {
		this.islml = islml;
	}
	public String getLmlType() {
		return lmlType;
	}
	public void setLmlType(String lmlType) {
		this.lmlType = lmlType;
	}
	public String getRaq() {
		return raq;
	}
	public void setRaq(String raq) {
		this.raq = raq;
	}
	public String getRestype() {
		return restype;
	}
	public void setRestype(String restype) {
		this.restype = restype;
	}
	public JSONObject getResult() {
		return result;
	}
	public void setResult(JSONObject result) {
		this.result = result;
	}
	public JSONArray getArgNames() {
		return argNames;
	}
	public void setArgNames(JSONArray argNames) {
		this.argNames = argNames;
	}
	public NormalInputReportEngine getEngine() {
		return engine;
	}
	public void setEngine(NormalInputReportEngine engine) {
		this.engine = engine;
	}
}

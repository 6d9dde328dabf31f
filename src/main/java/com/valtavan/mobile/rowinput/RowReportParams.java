/*
 * Holds, in one shared instance, which sub-report a row block is linked to and what fill-in action
 * is being done on it. The data is read from a JSON object and written back out under the same
 * keys. parseJsonParam2Self first resets every field to its default, then copies reportId,
 * reportName, reportParams, action, rowBlocksFlag and rowIndexInReport. toJson reverses that
 * mapping.
 */
package com.valtavan.mobile.rowinput;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class RowReportParams {
	
	private static final String TAG = "RowReportParams";

	/**
	 * 填报块所关联的子报表的标识
	 */
	private String linkid;
	
	/**
	 * 填报块所关联的子报表名称
	 */
	private String linkname;
	
	/**
	 * 子报表的关联参数
	 */
	private JSONObject linkParams;
	
	/**
	 * 填报操作的数据
	 */
	private String action;
	
	/**
	 * The parser yields 0, EDIT, whenever the rowBlocksFlag key is missing, because optInt falls
	 * back to 0.
	 */
	public static final int ROWBLOCKSFLAG_EDIT = 0;//修改一个子报表的数据
	public static final int ROWBLOCKSFLAG_ADD = 1;//添加一个子报表的数据
	
	/**
	 * <code><b>{@link RowReportParams#ROWBLOCKSFLAG_EDIT}</b></code>:<br><b>EDIT</b><br>修改填报块数据
	 * <p><code><b>{@link RowReportParams#ROWBLOCKSFLAG_ADD}</b></code>:<br><b>ADD</b><br>填报块中插入新记录
	 */
	private int rowBlocksFlag;
	
	//是否加入调试语句
	private boolean isDebug = true;
	
	/**
	 * 如果是修改某一行的数据，该值为一行的行索引，表示点击的是报表的第几行
	 */
	private int rowIndexInReport;
	
	
	private static RowReportParams _inst = new RowReportParams();
	private RowReportParams(){}
	public static RowReportParams getInst(){
		return _inst;
	}
	
	/**
	 * Defaults are empty strings, an empty params object, EDIT, and -1 for no row index, so
	 * nothing from an earlier parse survives.
	 */
	private void init(){
		this.linkid = "";
		this.linkname = "";
		this.action = "";
		this.linkParams = new JSONObject();
		this.rowBlocksFlag = ROWBLOCKSFLAG_EDIT;
		this.rowIndexInReport = -1;
	}
	
	public void parseJsonParam2Self( JSONObject jsonParam ){
		this.init();
		
		this.linkid = jsonParam.optString( "reportId" );
		this.linkname = jsonParam.optString( "reportName" );
		// optJSONObject gives null when reportParams is missing or is not an object, which
		// replaces the empty object set by init.
		this.linkParams = jsonParam.optJSONObject( "reportParams" );
		
		this.action = jsonParam.optString( "action" );
        this.rowBlocksFlag = jsonParam.optInt("rowBlocksFlag");
        
        // The has check keeps -1 for a missing key, because optInt would give 0, and 0 is a real
        // row index.
        this.rowIndexInReport = jsonParam.has("rowIndexInReport") ? jsonParam.optInt("rowIndexInReport") : -1;
		
		// Logs through toJson, so the log shows the parsed state under the same keys that were
		// read.
		if( isDebug ){
			Log.d(TAG, toJson().toString());
		}
	}
	
	/**
	 * 将关联子报表的信息的输出
	 * @return
	 */
	public JSONObject toJson(){
		JSONObject result = new JSONObject();
		try {
			result.putOpt( "reportId", linkid );
			result.putOpt( "reportName", linkname );
			// putOpt skips null values, so a null linkParams leaves the reportParams key out of
			// the result entirely.
			result.putOpt( "reportParams", linkParams );
			result.putOpt("action", action);
			result.putOpt("rowBlocksFlag", rowBlocksFlag);
			result.putOpt("rowIndexInReport", rowIndexInReport);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}


	public String getLinkid() {
		return linkid;
	}


	public void setLinkid(String linkid) {
		this.linkid = linkid;
	}


	public String getLinkname() {
		return linkname;
	}


	public void setLinkname(String linkname) {
		this.linkname = linkname;
	}


	public JSONObject getLinkParams() {
		return linkParams;
	}


	public void setLinkParams(JSONObject linkParams) {
		this.linkParams = linkParams;
	}


	public int getRowBlocksFlag() {
		return rowBlocksFlag;
	}


	public void setRowBlocksFlag(int rowBlocksFlag) {
		this.rowBlocksFlag = rowBlocksFlag;
	}


	public int getRowIndexInReport() {
		return rowIndexInReport;
	}


	public void setRowIndexInReport(int rowIndexInReport) {
		this.rowIndexInReport = rowIndexInReport;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
	
}

package com.valtavan.mobile.rowinput;

import com.valtavan.mobile.report.OffLineManager;
import com.ixrotor.mobile.service.ReportProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录填报操作，主要用于断网下填报导致的操作记录存储。<br>
 * <p>一个关联子报表的填报块对应一个 RowInputOperRecord 对象
 */
public class RowInputOperRecord {
	// 填报块标识
	private String mRid;
	// 填报块的关联子报表参数
	private JSONObject mLinkParams;
	// 操作记录的文件名，唯一
	private String mFileName;
	// 该填报块的操作记录内容
	private JSONObject mRecordJson;
	
	public RowInputOperRecord( String rid, JSONObject params, JSONArray updates ){
		this.mRid = rid;
		this.mLinkParams = params;
		// The file name comes from rid and params, so the same pair always reopens the same
		// record.
		this.mFileName = GeeznRowInputUtil.encodeOperRecordFileName( rid, params );
		// A new record is written at once, also in place of a file whose content does not parse.
		// An existing file is loaded as it is, and the updates argument is then ignored.
		if( !hasRecordFile() || (mRecordJson = readContentFromFile())==null ){
			mRecordJson = new JSONObject();
			try {
				mRecordJson.put("id", rid);
				mRecordJson.put("insert", new JSONArray());
				mRecordJson.put("update", new JSONArray());
				mRecordJson.put("delete", new JSONArray());
				if( updates!=null ){
					mRecordJson.put("updateConfig", updates);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			store2file();
		}
	}
	
	/**
	 * 记录一次插入行操作
	 * @param row
	 */
	public void insert( JSONObject row ){
		// Changes are held in memory only; store2file must be called to keep them.
		JSONArray arr = mRecordJson.optJSONArray("insert");
		if( arr==null ){
			arr = new JSONArray();
			try {
				mRecordJson.put("insert", arr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		arr.put(row);
	}
	
	/**
	 * 记录一次修改操作
	 * @param row
	 */
	public void update( JSONObject row ){
		JSONArray arr = mRecordJson.optJSONArray("update");
		if( arr==null ){
			arr = new JSONArray();
			try {
				mRecordJson.put("update", arr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		arr.put(row);
	}
	
	/**
	 * 记录一次删除操作
	 * @param row
	 */
	public void delete( JSONObject row ){
		JSONArray arr = mRecordJson.optJSONArray("delete");
		if( arr==null ){
			arr = new JSONArray();
			try {
				mRecordJson.put("delete", arr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		arr.put(row);
	}
	
	/**
	 * 将最新的 {@link RowInputOperRecord#mRecordJson} 保存到文件
	 */
	public void store2file(){
		// Writes the whole current record. The arguments here are content, file name, host; the
		// read, check and delete calls take host first.
		OffLineManager.offLine_writeTxt2SDCard(mRecordJson.toString(),
				mFileName, ReportProperty.getInstance().getHost());
	}
	
	/**
	 * 检查该填报块的操作记录是否存在
	 */
	public boolean hasRecordFile(){
		return OffLineManager.offLine_hasFile(
				ReportProperty.getInstance().getHost(), mFileName);
	}
	
	/**
	 * 读取该填报块的操作记录，返回文件内容转成的 {@code JSONObject} 对象
	 */
	public JSONObject readContentFromFile(){
		JSONObject jo = null;
		String content = OffLineManager.offLine_readTxtFromSDCard(
				ReportProperty.getInstance().getHost(), mFileName );
		try {
			jo = new JSONObject(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jo;
	}
	
	/**
	 * 清除该文件
	 */
	public void clearFile(){
		// Removes only the file; mRecordJson in memory is kept.
		OffLineManager.offLine_deleteTxtFromSDCard(
				ReportProperty.getInstance().getHost(), mFileName);
	}

	public JSONObject getmRecordJson() {
		return mRecordJson;
	}

	public void setmRecordJson(JSONObject mRecordJson) {
		this.mRecordJson = mRecordJson;
	}
	
}

/*
 * Uploads report input saved offline to the server on a worker thread, after the user agrees
 * through a dialog. startUploadThread returns at once when there is no network or an upload is
 * running. Otherwise the worker lists this host's files. If files exist and the user has not
 * confirmed, it posts message 2; that dialog sets hasConfirm2Upload and calls startUploadThread
 * again. Each file's records are submitted one by one. Failed records are written back, a fully
 * sent file is deleted, and a toast reports the total when any record succeeded.
 */
package com.valtavan.mobile.offlineinput;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.valtavan.mobile.report.OffLineManager;
import com.ixrotor.mobile.service.ReportProperty;
import com.ixrotor.mobile.util.Base64Util;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 离线填报数据自动上传
 *
 */
public class InputDataAutoUploader {
	//离线填报管理器
	private static InputDataAutoUploader _inst = new InputDataAutoUploader();
	/**
	 * Used for the toast and the dialog; each call that passes the guards overwrites it.
	 */
	private Context _context;
	private volatile boolean isUploading = false;
	
	private InputDataAutoUploader(){
	}
	
	public static InputDataAutoUploader getInst(){
		return _inst;
	}
	
	public void startUploadThread(final Context context){
		ReportProperty.getInstance();
		if (!ReportProperty.isNetworkConnected(context)) return ;
		// The check and the set happen under one lock, so two callers cannot both start a worker;
		// the worker clears the flag when it finishes.
		synchronized (this) {
			if (isUploading) return;
			isUploading = true;
		}
		
		_context = context;
		new Thread(){
			public void run() {
				isUploading = true;
				//记录批量填报中成功提交的报表名及records总数
				String inputReportNames = "";
				int inputRecordsNum = 0;
				String host = ReportProperty.getInstance().getHost();
				
				//检查是否有离线填报数据
				List<File> inputfiles = OffLineManager.listAllInputFileNames(host);
				int len = inputfiles.size();
				// With no files the loop does nothing and no dialog appears; with files, a call
				// made before confirmation takes the else branch to ask the user.
				if (len<=0 || hasConfirm2Upload){
					
					for( int i = 0;i<len;i++ ){
						File inputfile = inputfiles.get(i);
						String inputRecordsStr = OffLineManager.offLine_readTxtFromSDCard(host, inputfile.getName());
						try {
							// Each file holds Base64 of UTF-8 JSON: fileName is sent as the report
							// name, resName goes into the tip, and value is an array of record
							// strings.
							String inputRecordsStr1 = new String(Base64Util.decode(inputRecordsStr), "UTF-8");
							JSONObject inputRecordsObj = new JSONObject(inputRecordsStr1);
							String rptName = inputRecordsObj.optString("fileName");
							String resName = inputRecordsObj.optString("resName");
							JSONArray inputRecords = inputRecordsObj.optJSONArray("value");
							
							int recordLen = inputRecords.length();
							JSONArray inputErrorRecords = new JSONArray();
							// Snapshot of the running total, so a report name is added only when
							// this file added at least one success.
							int tempRecord =  inputRecordsNum;
							for( int j = 0;j < recordLen; j++ ){
								String upData = inputRecords.optString(j);
								
								String result = NormalInputService.subNormalInput(upData, rptName, null);
								
								// A record counts as sent when the reply is non-empty and not "0";
								// a null reply from a failed post counts as an error.
								if (!TextUtils.isEmpty(result) && !"0".equals(result)){
									inputRecordsNum ++;
								} else {
									inputErrorRecords.put(upData);
								}
							}
							// 表有记录提交成功
							if (inputRecordsNum > tempRecord) {
								inputReportNames += (resName + " 填报表，");
							}
							/*
							 * 改写记录文件
							 * 如果有部分未提交成功，则修改inputRecordsObj，把value赋值为提交错误的数据，重新写入文件
							 * 如果都提交成功，则清除记录文件
							 */
							if (inputErrorRecords.length() > 0) {
								// Only the failed records are kept, encoded the same way as they
								// were read, so the next upload resends just those.
								inputRecordsObj.put("value", inputErrorRecords);
								OffLineManager.offLine_writeTxt2SDCard(Base64Util.encode(inputRecordsObj.toString().getBytes("UTF-8")),
										inputfile.getName(), host);
							} else {
								OffLineManager.offLine_deleteTxtFromSDCard(host,inputfile.getName());
							}

						} catch (Exception e) {
							// A file that cannot be read or parsed stays on storage, and the
							// remaining files are still processed.
							e.printStackTrace();
						}
					}
					
				}else{
					isUploading = false;
					Message msg = new Message();
					msg.what = 2;
					autoInputResultHandler.sendMessage(msg);
					return;
				}
				
				//记录自动填报结果
				if(inputRecordsNum > 0){
					String tip = inputReportNames + "等"+ inputRecordsNum + "条填报数据上传成功";
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putString("inputTip", tip);
					msg.setData(b);
					msg.what = 1;
					autoInputResultHandler.sendMessage(msg);
				}
				isUploading = false;
			}
		}.start();
	}
	
	private boolean hasConfirm2Upload = false;
	/**
	 * Shows the toast (1) and the confirm dialog (2), which are UI calls the worker thread posts
	 * here instead of making directly.
	 */
	private Handler autoInputResultHandler = new Handler(){
		public void handleMessage(Message msg) {
			int what = msg.what;
			
			switch (what) {
			case 1:
				String inputTip = msg.getData().getString("inputTip");
				Toast.makeText(_context, inputTip, Toast.LENGTH_LONG).show();
				break;
			case 2:
				AlertDialog.Builder builder = new AlertDialog.Builder(_context);
				builder.setTitle("提示");
				builder.setMessage("有离线填报数据，是否批量提交数据?");
				builder.setPositiveButton("提交", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Set before the restart so the new worker skips the prompt; nothing in
						// this class clears it, so later calls upload without asking.
						hasConfirm2Upload = true;
						InputDataAutoUploader.getInst().startUploadThread(_context);
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("不提交",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				break;
			default:
				break;
			}
		};
	};

}

/*
 * Submits one record of report input to the server as a normalInputSave request and returns the
 * raw reply. The record string carries the cell data and a comma list of image cell ids, separated
 * by "&&". The data is Base64-encoded into the data field, and the ids are sent with one leading
 * and one trailing comma removed. Any keys in specialButtonParams are added as further form
 * fields, and a network error is logged and gives null.
 */
package com.valtavan.mobile.offlineinput;

import android.util.Log;

import com.valtavan.mobile.net.Client;
import com.valtavan.mobile.util.GeeznLog;
import com.ixrotor.mobile.service.ReportProperty;
import com.ixrotor.mobile.util.Base64Util;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class NormalInputService {
	
	private static final String TAG = "NormalInputService";
	
	public static String subNormalInput(String data,String rptName,JSONObject specialButtonParams){
		Log.w("normalinputservice", data);
		// A limit of -1 keeps trailing empty pieces, so "abc&&" splits into "abc" and an empty
		// second piece.
		String[] datas = data.split("&&", -1);
		String encodeData = Base64Util.encode(datas[0]);
		String cellIamgeIds = datas[1].trim();
		if (cellIamgeIds != null && !"".equals(cellIamgeIds)) {
			// For example, ",3,5," becomes "3,5"; at most one comma is removed at each end.
			if (cellIamgeIds.startsWith(",")) {
				cellIamgeIds = cellIamgeIds.substring(1);
			}
			if (cellIamgeIds.endsWith(",")) {
				cellIamgeIds = cellIamgeIds.substring(0, cellIamgeIds.length() - 1);
			}
		}
		String encodeFileName = Base64Util.encode(rptName);
		String actionType = Base64Util.encode("normalInputSave");
		String host = ReportProperty.getInstance().getHost();
		// resType is fixed at 8, and the file name, action, user and password are Base64-encoded
		// in the same way as other requests.
		String updataUrl = host+"/RqMobileServlet"+";jsessionid="+ReportProperty.getInstance().getJsessionid()
												+"?action="+actionType
												+"&fileName="+encodeFileName
												+"&resType="+8
												+"&username="+Base64Util.encode(ReportProperty.getInstance().getUserName())
												+"&password="+Base64Util.encode(ReportProperty.getInstance().getUserPassword());
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("data",encodeData));
		params.add(new BasicNameValuePair("imageCellIds",cellIamgeIds));
		if( specialButtonParams != null ) {
			Iterator iter = specialButtonParams.keys();
			while (iter.hasNext()) {
				String key = iter.next().toString();
				String value = specialButtonParams.optString(key);
				params.add(new BasicNameValuePair(key,value));
				Log.d("NormalInputService", "行式报表－正在远程提交-额外参数－" + key+ "--"+ value);
			}
		}
		// Stays null when the post throws; the offline uploader counts a null reply as a failed
		// record.
		String resData = null;
		try {
			resData = Client.getInstance().post(updataUrl, params);
		} catch (Exception e) {
			System.out.println("提交填报数据失败，请检查服务器状态！");
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
		}
		return resData;
	}


}

/*
 * Fetches the user's notifications from the report server and keeps the latest parsed list in one
 * shared instance. requestNotify builds a GET_NOTIFY URL from the session and login held by
 * ReportProperty and posts it through Client. It replaces the held list only when the reply is
 * non-empty, and getNewestList returns whatever the last such reply produced. Parsing accepts
 * either a wrapper object with a status and a notify array, or a bare JSON array.
 */
package com.valtavan.mobile.notify;

import android.util.Log;

import com.valtavan.mobile.net.Client;
import com.ixrotor.mobile.service.ReportProperty;
import com.ixrotor.mobile.util.Base64Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyController{
	private static final String TAG = "NotifyController";
	/**
	 * Replaced as a whole by requestNotify, never appended to; it starts empty, so getNewestList
	 * does not return null before the first request.
	 */
	private List<NotifyModel> mNewestList = new ArrayList<NotifyModel>();
	
	private static NotifyController _controller = new NotifyController();
	
	public static NotifyController getInst(){
		return _controller;
	}
	
	/**
	 * Does its network I/O on the calling thread, which in this code is a background task's; on an
	 * exception the stack trace is printed and the previous list is kept.
	 */
	public void requestNotify(){
		String url = getRequestNotifyUrl();
		try {
			String result = Client.getInstance().post(url);
			if (result!=null && !"".equals(result)) {
				mNewestList = parseNotify2Self(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private String getRequestNotifyUrl() {
		 ReportProperty rp = ReportProperty.getInstance();
		 // The action, username and password values are Base64-encoded, and the session id is
		 // placed as a path parameter before the query string.
		 String url = rp.getHost()+"/RqMobileServlet"+";jsessionid="+ReportProperty.getInstance().getJsessionid()
				 +"?action="+Base64Util.encode("GET_NOTIFY")
				 +"&username="+Base64Util.encode(rp.getUserName())
				 +"&password="+Base64Util.encode(rp.getUserPassword());
		 return url;
	}
	
	private List<NotifyModel> parseNotify2Self(String content){
		List<NotifyModel> models = new ArrayList<NotifyModel>();
		try{
			JSONArray notifys;
			if (content.startsWith("{")){
				JSONObject result = new JSONObject(content);
				 // An object reply without status "success" or without a notify array yields an
				 // empty list, and that empty list still replaces mNewestList.
				 if(!"success".equals(result.optString("status"))){return models;}
				 notifys = result.optJSONArray("notify");
				 if(notifys == null){return models;}
			}else{
				notifys = new JSONArray(content);
			}
			
			 int len = notifys.length();
			 for(int i=0 ;i< len ;i++){
				 JSONObject notify = notifys.optJSONObject(i);
				 NotifyModel model = new NotifyModel();
				 model.setContent(new String(Base64Util.decode(notify.optString("content"))));
				 String datetime = "";
				 if (notify.has("datetime")) datetime = notify.optString("datetime");
				 model.setDate(datetime);
				 model.setId(notify.optString("id"));
				 
				 String title = "";
				 // The title is the first eight characters of the decoded content, so a
				 // 12-character text gives characters 0 to 7; content of eight or fewer characters
				 // is used whole.
				 if( model.getContent().length() <= 8 ) title =model.getContent();
				 else title = model.getContent().substring(0,8);
				 model.setTitle(title);
				 int state = 0;
				 // state defaults to 0 when absent, and NotifyReferTask shows a notification only
				 // for state 0.
				 if (notify.has("state"))state = notify.optInt("state");
				 model.setState(state);
				 models.add(model);
			 }
			 
		}catch (JSONException e) {
			// On malformed JSON, the models parsed before the error are still returned.
			Log.d(TAG, "notify格式解析错误");
		}
		return models;
	}

	public List<NotifyModel> getNewestList() {
		return mNewestList;
	}

	
}

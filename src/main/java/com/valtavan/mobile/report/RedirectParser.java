/*
 * Turns a JSON result string into a Bundle with constructBundle, and redirect then reads that
 * Bundle to start the next activity. When the Bundle's "redirect" value is non-empty, redirect
 * either opens RootActivityGroup with host and login data, or opens a report activity with the
 * report's id, type, name, the given size and the login data. In both cases the data travels as
 * one JSON string in the "forwardMsg" extra, and host and credentials are read from the
 * ReportProperty singleton at the moment of the call.
 */
package com.valtavan.mobile.report;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.valtavan.tab.InputReportActivity;
import com.valtavan.tab.ReportActivity;
import com.valtavan.tab.RootActivityGroup;
import com.ixrotor.mobile.service.ReportProperty;

import org.json.JSONException;
import org.json.JSONObject;

public class RedirectParser {
    /**
     * w and h reach forwardMsg only in the report branch; the "resCenter" branch ignores them. A
     * bundle from a failed constructBundle has no "redirect" key, so getString gives null, isEmpty
     * is true and nothing starts.
     */
    public static void redirect(Bundle b, Activity context, int w, int h){
        String redirect = b.getString("redirect");
		if (!TextUtils.isEmpty(redirect)) {
			// Only one of the two intents is used: loginIntent in the "resCenter" branch, intent
			// in the report branch.
			Intent intent = null;
			Intent loginIntent = new Intent(); 
			// A "resCenter" flag opens the main frame's directory with host and login, as after a
			// login; any other value opens a report view.
			if ("resCenter".equals(b.getString("_resTypeFlag"))) {
				JSONObject forwardJson = new JSONObject();
				try {
					// getHost returns a String, so String.valueOf turns a null value into the text
					// "null" and the key is still written.
					forwardJson.put("host", String.valueOf(ReportProperty.getInstance().getHost()));
					forwardJson.put("userName", String.valueOf(ReportProperty.getInstance().getUserName()));
					forwardJson.put("passWord", String.valueOf(ReportProperty.getInstance().getUserPassword()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String forwardMsg = forwardJson.toString();
				loginIntent.putExtra("forwardMsg", forwardMsg);
				loginIntent.setClass(context, RootActivityGroup.class);
				// the new main frame opens at the directory's top
				RootActivityGroup.directoryPathList.clear();
				RootActivityGroup.directoryNameList.clear();
				context.startActivity(loginIntent);
			} else {
				String resType = b.getString("restype");
				String resid = b.getString("resid");
				String resname = b.getString("resname");
				// report types 8 and 2 open the input report view
				if("8".equals(resType) || "2".equals(resType)){
					intent = new Intent(context, InputReportActivity.class);
				}else{
					intent = new Intent(context, ReportActivity.class);
				}
				String host = ReportProperty.getInstance().getHost();
				String ur = ReportProperty.getInstance().getUserName(); 
				String ps = ReportProperty.getInstance().getUserPassword();
				JSONObject forwardJson = new JSONObject();
				try {
					// A null resid is stored as the text "null", not left out.
					forwardJson.put("reportId", String.valueOf(resid));
					forwardJson.put("reportType", String.valueOf(resType));
					forwardJson.put("host", String.valueOf(host));
					// The size goes in as text, so w = 720 is stored as "720".
					forwardJson.put("w", String.valueOf(w));
					forwardJson.put("h", String.valueOf(h));
					forwardJson.put("userName", String.valueOf(ur));
					forwardJson.put("passWord", String.valueOf(ps));
					forwardJson.put("reportName", String.valueOf(resname));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String forwardMsg = forwardJson.toString();
				intent.putExtra("forwardMsg", forwardMsg);
				context.startActivity(intent);
			}
		}
	}

	/**
	 * Builds the bundle that redirect() reads; "redirect" is "true" once the result parses (an
	 * empty bundle otherwise), and optString yields "" for any absent key.
	 */
	public static Bundle constructBundle(String result) {
		Bundle b = new Bundle();
		JSONObject resultJson = null;
		try {
			resultJson = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
			// On a parse failure the empty bundle is returned, which redirect treats as "do
			// nothing".
			return b;
		}
		b.putString("redirect", "true");
		b.putString("resid", resultJson.optString("resid"));
		b.putString("restype", resultJson.optString("restype"));
		b.putString("resname", resultJson.optString("resname"));
		b.putString("_resTypeFlag", resultJson.optString("_resTypeFlag"));
		return b;
	}

}

package com.valtavan.mobile.report;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the speech recogniser's dictation results.
 */
public class QueryJsonParser {

	/**
	 * The words of a result {"ws":[{"cw":[{"w":"..."}]},...]}, joined in order (the first
	 * candidate of each); "" when the text isn't such a result.
	 */
	public static String parseIatResult(String json) {
		StringBuilder ret = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				ret.append(items.getJSONObject(0).getString("w"));
			}
		} catch (JSONException e) {
			return "";
		}
		return ret.toString();
	}
}

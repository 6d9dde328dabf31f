package com.ixrotor.mobile.group.utils;

import android.content.Context;

import com.valtavan.mobile.util.GeeznLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NormalGroupUtils {
	/**
	 * Index i of reportNames and of reportDates belong to the same sub-report.
	 */
	public static List reportNames = new ArrayList();//报表名称列表
	public static List reportDates = new ArrayList();//报表数据列表
	public static int resType;
	public static int showIndex = -1;//显示选中的报表
	public static String showReportName;
	public static String reportStr;//返回的json字符串

	/**
	 * 根据返回的json字符串生成子报表list
	 */
	public static void readReports(Context context) {
			// Both lists are emptied first. If reportStr is null or malformed, they stay empty.
			reportNames.clear();
			reportDates.clear();
			try {
				JSONObject res = new JSONObject(reportStr);
				res= res.getJSONObject("result");
				JSONArray unitList = res.getJSONArray("subReports");
				for (int i = 0; i < unitList.length(); i++) {
					// If an item has a title but no "data", the lists end one entry apart.
					JSONObject item1 = (JSONObject) unitList.get(i);
					reportNames.add(item1.getString("title"));
					reportDates.add(item1.getString("data"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				GeeznLog.log(GeeznLog.ERROR, Arrays.toString(e.getStackTrace()));
			}  			
	}
}

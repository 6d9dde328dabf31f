/*
 * Fetches a grouped report's JSON reply into static fields and splits its sub-reports into lists
 * of titles and data. loadReports resets the state and picks its source from ReportProperty's net
 * state: online, built-in demo, or otherwise an offline text file. It then always calls
 * readReports, which parses the "result"."subReports" array from reportStr. All state is static
 * and shared, so each call replaces the previous results.
 */
package com.ixrotor.mobile.group.utils;

import android.content.Context;

import com.valtavan.mobile.net.Client;
import com.valtavan.mobile.report.OffLineManager;
import com.valtavan.mobile.util.GeeznLog;
import com.ixrotor.mobile.service.ReportProperty;
import com.ixrotor.mobile.util.Base64Util;
import com.ixrotor.mobile.util.FileOperator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NormalGroupUtils {
	public static List reportNames = new ArrayList();//报表名称列表
	public static List reportDates = new ArrayList();//报表数据列表
	public static int resType;
	public static int showIndex = -1;//显示选中的报表
	public static String showReportName;
	public static String reportStr;//返回的json字符串

	/**
	 * Fetches a group's reply as the report screens fetch theirs (server, built-in demo or offline
	 * copy) into reportStr and reads its reports, so a group page opens on the first one. Runs off
	 * the main thread.
	 */
	public static void loadReports(Context context, String resId, String type) {
		// Cleared so that a failed fetch leaves null, which readReports cannot parse; both lists
		// then end up empty.
		reportStr = null;
		// A non-numeric type throws here, outside the try. At that point reportStr is already null
		// and the lists still hold the previous report.
		resType = Integer.parseInt(type);
		showIndex = -1;
		ReportProperty rp = ReportProperty.getInstance();
		try {
			if (rp.getNetState() == ReportProperty.NET_ONLINE) {
				reportStr = Client.getInstance().post(rp.getHost() + "/RqMobileServlet;jsessionid=" + rp.getJsessionid()
						+ "?action=R0VUUkVQT1JUREFUQQ,,&resid=" + Base64Util.encode(resId) + "&resType=" + type
						+ "&username=" + Base64Util.encode(rp.getUserName()) + "&password=" + Base64Util.encode(rp.getUserPassword()));
			} else if (rp.getNetState() == ReportProperty.NET_INNER_DEMO) {
				reportStr = FileOperator.readFile(context, OffLineManager.innerDemo_getTxtFileName(context, resId, OffLineManager.VIEW_REPORT, -1));
			} else {
				reportStr = OffLineManager.offLine_readTxtFromSDCard(rp.getHost(), resId + ".txt");
			}
		} catch (Exception e) {
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Arrays.toString(e.getStackTrace()));
		}
		// readReports runs even after a failed fetch, so the lists never keep the previous
		// report's entries.
		readReports(context);
	}

	/**
	 * 根据返回的json字符串生成子报表list
	 */
	public static void readReports(Context context) {
			// Both lists are cleared before parsing. A failure partway through keeps the items
			// read before the error, and each item's title is added before its data.
			reportNames.clear();
			reportDates.clear();
			try {
				JSONObject res = new JSONObject(reportStr);
				res= res.getJSONObject("result");
				JSONArray unitList = res.getJSONArray("subReports");
				for (int i = 0; i < unitList.length(); i++) {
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

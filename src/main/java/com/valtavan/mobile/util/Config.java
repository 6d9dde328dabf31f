/*
 * Static settings for the update check and download, plus the installed version name and a version
 * comparison.
 */
package com.valtavan.mobile.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Version check and update download settings.
 */
public class Config {

	// 版本信息地址, 返回 {"versionName":..,"downloadUrl":..}; 由运行时的系统属性指定
	public static String CHECK_URL = System.getProperty("valtavan.check_url", "http://localhost/version.json");

	// UpdateService 下载的地址与保存的文件名
	public static String UPDATE_URL = "";
	/**
	 * The name DownLoadManager writes under the external storage root.
	 */
	public static String UPDATE_SAVENAME = "update.apk";

	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	//逐段比较版本号,每段只取数字
	public static int compareVersion(String v1, String v2) {
		// Example: "1.10" vs "1.9": "1" equals "1", then "10" is longer than "9", so the result is
		// positive; "1.0" vs "1" gives 0, because "0" loses its zeros and becomes "".
		String[] a = v1.split("\\.");
		String[] b = v2.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			String x = i < a.length ? a[i].replaceAll("\\D", "").replaceFirst("^0+", "") : "";
			String y = i < b.length ? b[i].replaceAll("\\D", "").replaceFirst("^0+", "") : "";
			// With leading zeros gone, the longer digit string is the larger number, with no
			// parsing that could overflow; only the sign of the result means anything.
			if (x.length() != y.length()) return x.length() - y.length();
			int c = x.compareTo(y);
			if (c != 0) return c;
		}
		return 0;
	}
}

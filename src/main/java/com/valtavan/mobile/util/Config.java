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
	public static String UPDATE_SAVENAME = "update.apk";

	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}

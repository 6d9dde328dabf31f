/*
 * Application subclass that initialises the speech SDK with an app id string and installs a crash
 * handler before the base onCreate runs.
 */
package com.valtavan.tab;

import android.app.Application;

import com.iflytek.cloud.SpeechUtility;

/**
 * 应用入口
 * <p>
 * 在Application中初始化语音SDK。
 */
public class SpeechApp extends Application {
	@Override
	public void onCreate() {
		// 设置申请的应用appid
		SpeechUtility.createUtility(SpeechApp.this, "appid=YOUR_APP_ID");
		new CrashHandler().init();
		
		super.onCreate();
	}
}

/*
 * Stores the "page" and "url" extras of the most recent broadcast in static fields, which any code
 * can then read through the two static getters.
 */
package com.valtavan.tab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Broadcastreceiver extends BroadcastReceiver {
	
	
	public static String page=null;
	public static String url=null;
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Broadcastreceiver.page=intent.getExtras().getString("page");
		Broadcastreceiver.url=intent.getExtras().getString("url");
	}
	
	public static String getUrl()
	{
		return Broadcastreceiver.url;
	}
	
	public static String getPage() {
		return Broadcastreceiver.page;
	}
	

}

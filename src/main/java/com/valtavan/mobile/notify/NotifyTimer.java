/*
 * Fetches notifications once at start and then every minute. A Timer thread posts message 0 to a
 * Handler, which starts a new NotifyReferTask from the handler's thread. The timer is static, so a
 * new start cancels the earlier schedule and stopNotifySchedule needs no instance.
 */
package com.valtavan.mobile.notify;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class NotifyTimer {
	private static final String TAG = "NotifyTimer";
	private Activity mContext;
	private static Timer timer;
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch(what){
			case 0:
				NotifyReferTask task = new NotifyReferTask(mContext);
				task.execute();
				break;
			}
		}
	};
	
	public NotifyTimer(Activity ctx){
		this.mContext = ctx;
	}
	
	public void startNotifySchedule(){
		NotifyReferTask task = new NotifyReferTask(mContext);
		task.execute();
		Log.d(TAG, "开启notify周期调度");
		if (timer != null) timer.cancel();
		timer = new Timer();
		TimerTask tt = new TimerTask(){

			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
			
		};
		// 60*1000 ms delays the first repeat by one minute and keeps that period, since the
		// immediate fetch already ran above.
		timer.schedule(tt, 60*1000, 60*1000);
	}

	/** Ends the polling; the main frame calls it when it is destroyed. */
	public static void stopNotifySchedule(){
		if (timer != null) timer.cancel();
		timer = null;
	}

}

/*
 * Background task that polls for notifications and posts an Android notification for the newest
 * one. doInBackground asks the shared NotifyController to fetch, then returns its list.
 * onPostExecute runs on the UI thread, takes the last element, and shows it only when its state is
 * 0. Each notification shown uses ReportProperty.notification as its id and then increments it, so
 * a new one does not replace the previous one.
 */
package com.valtavan.mobile.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.valtavan.tab.R;
import com.ixrotor.mobile.service.ReportProperty;

import java.util.List;

public class NotifyReferTask  extends AsyncTask{
	
	private Context mContext;
	private static final String TAG = "NotifyReferTask";
	
	public NotifyReferTask(Context ctx){
		this.mContext = ctx;
	}
	@Override
	protected Object doInBackground(Object... params) {
		NotifyController _controller = NotifyController.getInst();
		_controller.requestNotify();
		return _controller.getNewestList();
	}
	
	/**
	 * Only the last list element is considered; the other entries count toward the logged total
	 * but are not shown.
	 */
	protected void onPostExecute(Object result) {
		List<NotifyModel> notifys = (List<NotifyModel>)result;
		if (notifys!=null && notifys.size()>0){
			int size = notifys.size();
			Log.d(TAG, "获取到新通知:"+size+"条");
			NotifyModel notify = notifys.get(size-1);
			if (notify.getState() == 0){
				showNotify(notify);
			}
		}
	}
	
	private void showNotify(NotifyModel last){
		// Tapping the notification opens the same activity class as the context; SINGLE_TOP reuses
		// that activity when it is already on top.
		Intent notifyIntent = new Intent(mContext,mContext.getClass());
		notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingintent = PendingIntent.getActivity(mContext, 0,notifyIntent, 0);
		Notification noti = new Notification();
		noti.icon = R.drawable.icon;
		 
		String appName = mContext.getResources().getString(R.string.gez_app_name);
		String title = appName + " 有新的通知";
		String content = last.getContent();
		
		// Text longer than 20 characters is cut to 18 characters plus six dots, so a 25-character
		// text becomes its first 18 followed by "......"; 20 or fewer is shown as is.
		if(content.length()>20){
			content = content.substring(0, 18) + "......";
		}
		noti.tickerText = title;

		//系统默认提示选项：声音
		noti.defaults  |= Notification.DEFAULT_SOUND;
		// Auto-cancel removes the notification once the user taps it.
		noti.flags |= Notification.FLAG_AUTO_CANCEL; 
		noti.setLatestEventInfo(mContext, title, content, pendingintent);
		NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(ReportProperty.notification, noti ); 
		ReportProperty.notification = ReportProperty.notification + 1;
	}

}

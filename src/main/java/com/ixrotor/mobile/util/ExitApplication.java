package com.ixrotor.mobile.util;

import android.app.Activity;
import android.content.Context;

import com.valtavan.mobile.managers.ReportActivityManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the app's screens so that exit can close them all.
 */
public class ExitApplication {

	private static ExitApplication instance = new ExitApplication();

	private List<Activity> activities = new ArrayList<Activity>();

	private ExitApplication() {
	}

	public static ExitApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		for (Iterator<Activity> it = activities.iterator(); it.hasNext();) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/**
	 * Finishes every kept screen, the report screens and the caller; with killProcess the
	 * process ends too.
	 */
	public void exit(Context context, boolean killProcess) {
		ReportActivityManager.getInst().removeAll();
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
		if (killProcess) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}

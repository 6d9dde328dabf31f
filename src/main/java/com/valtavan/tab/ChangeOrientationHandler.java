package com.valtavan.tab;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/**
 * Applies on the main thread the screen orientation that OrientationSensorListener sends, which
 * then reaches the activity's onConfigurationChanged.
 */
public class ChangeOrientationHandler extends Handler {

	public static final int CHANGE_ORIENTATION = 888;

	private Activity activity;

	public ChangeOrientationHandler(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == CHANGE_ORIENTATION) {
			activity.setRequestedOrientation(msg.arg1);
		}
		super.handleMessage(msg);
	}
}

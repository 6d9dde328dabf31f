package com.valtavan.mobile.listener;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.Sensor;
import android.os.Handler;

import com.ixrotor.mobile.service.ReportProperty;
import com.valtavan.tab.ChangeOrientationHandler;

/**
 * Turns accelerometer readings into the way the device is held. When that changes between upright
 * and sideways, and rotation is on for the activity, the screen orientation to request goes to the
 * handler as arg1 of a ChangeOrientationHandler.CHANGE_ORIENTATION message. Only changes are sent,
 * so a screen that the user turned back by hand stays as it is until the device is turned again.
 */
public class OrientationSensorListener implements SensorEventListener {

	private Handler rotateHandler;
	private Activity activity;
	private int lastOrientation = -1;

	public OrientationSensorListener(Handler handler, Activity activity) {
		this.rotateHandler = handler;
		this.activity = activity;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// lying nearly flat: the way it is held is unknown
		if ((x * x + y * y) * 4 < z * z) {
			return;
		}
		// degrees the top of the device is turned away from up, clockwise
		int degree = (int) Math.round(Math.toDegrees(Math.atan2(-x, y)));
		degree = (degree + 360) % 360;
		int orientation;
		if (degree > 45 && degree < 135) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		} else if (degree > 225 && degree < 315) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} else if (degree < 45 || degree > 315) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		} else {
			return;
		}
		if (orientation == lastOrientation) {
			return;
		}
		lastOrientation = orientation;
		if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				&& !ReportProperty.getInstance().screenIsOpenRotate(activity)) {
			return;
		}
		rotateHandler.obtainMessage(ChangeOrientationHandler.CHANGE_ORIENTATION, orientation, 0).sendToTarget();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}

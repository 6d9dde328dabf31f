package com.valtavan.mobile.report;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Two-finger gesture measures for pinch zoom. Both need at least two pointers in the event.
 */
public class ReportGesture {

	private static ReportGesture single = new ReportGesture();

	public static ReportGesture getInstance() {
		return single;
	}

	/* 计算两点之间距离 */
	public float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/* 计算两点中点位置 */
	public void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
}

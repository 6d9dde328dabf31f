/*
 * Detects a long press itself and, once it has fired, keeps further events of that gesture from
 * children. Each press posts the shared runnable after the system long-press timeout. Moves and
 * the release set flags that the runnable checks before it calls performLongClick.
 */
package com.valtavan.mobile.report;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class LongPressView extends FrameLayout {

	private int mLastMotionX;
	private int mLastMotionY;
	private int mCounter; // 按下的次数
	private boolean isMoved; // 是否移动过
	private boolean isReleased; // 是否已经抬起
	private boolean isLongPressed; // 是否已触发长按
	private static final int TOUCH_SLOP = 20;

	/** 长按事件，runnable */
	private Runnable mLongPressRunnable = new Runnable() {
		public void run() {
			// Each press adds one pending runnable, so the counter only reaches zero in the
			// runnable of the latest press. With two quick presses, the first runnable takes it
			// from 2 to 1 and does nothing.
			mCounter--; // 某个按下的时间延迟时间到，就减少按下的次数
			if (mCounter <= 0 && !isReleased && !isMoved) {
				// 按下后，没有释放，也没有移动，就触发长按
				isLongPressed = true;
				performLongClick();
			}
		}
	};
	private long downTime;

	public LongPressView(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		int x = (int) e.getX();
		int y = (int) e.getY();

		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			mLastMotionX = x;
			mLastMotionY = y;

			mCounter++; // 按下次数+1
			isReleased = false;
			isMoved = false;
			isLongPressed = false;
			downTime = System.currentTimeMillis();
			postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout()); // 长按超时后触发长按事件
			break;
		}
		case MotionEvent.ACTION_MOVE:
			if (!isMoved) {
				// The slop is in raw pixels, measured from the press point: a move of 21 pixels on
				// either axis cancels the pending long press.
				if (Math.abs(mLastMotionX - x) > TOUCH_SLOP || Math.abs(mLastMotionY - y) > TOUCH_SLOP) {
					isMoved = true; // 移动了
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			isReleased = true; // 标记已经释放了
			break;
		default:
			break;
		}
		// 长按超时后吞掉事件，不再向子视图分发
		if (isLongPressed && System.currentTimeMillis() - downTime > ViewConfiguration.getLongPressTimeout()) {
			// Once the long press has fired, moves and the release are consumed here and children
			// never receive them.
			return true;
		} else {
			return super.dispatchTouchEvent(e);
		}
	}
}

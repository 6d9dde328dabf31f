/*
 * Custom view that draws a circular marker with two looks: a filled white disc when selected and a
 * white ring five pixels thick when not. Drawing goes into a private 100x100 bitmap that is then
 * copied onto the view's canvas. setState triggers a redraw, so the look follows the state.
 */
package com.valtavan.mobile.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

public class Point extends View {
	public static final int SELECTED = 1;
	public static final int UNSELECTED = 0;

	private int state = UNSELECTED;

	private Bitmap mBitmap;

	private Canvas mCanvas;

	private Context mContext;

	private Paint mPaint;

	public Point(Context context) {
		this(context, null);
	}

	public Point(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	private void init(Context context) {
		mContext = context;

		// Makes sure the framework calls onDraw for this view.
		setWillNotDraw(false);

		// initialize the paint
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);

		// Fixed 100x100 backing bitmap; the circle's size comes from the view width, so for a view
		// wider than 100 pixels part of the circle falls outside it.
		mBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = getWidth();

		mPaint.reset();
		mPaint.setColor(0xffffffff);
		mPaint.setStyle(Paint.Style.FILL);
		// The full white disc is redrawn each time, which refills a ring punched by an earlier
		// unselected draw, so switching to SELECTED shows a solid disc.
		mCanvas.drawCircle(width / 2, width / 2, width / 2, mPaint);

		if (state == UNSELECTED) {
			mPaint.reset();
			mPaint.setAlpha(0x0);
			// DST_IN keeps the destination scaled by the source alpha; with alpha 0 the inner
			// circle becomes transparent, leaving a ring of width 5.
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			mCanvas.drawCircle(width / 2, width / 2, width / 2-5, mPaint);
		}

		canvas.drawBitmap(mBitmap, 0, 0, null);
	}

	/**
	 * @return the state
	 */
	public int getState() {
		return state;
	}

	/**
	 * @param state
	 *            the state to set
	 */
	public void setState(int state) {
		this.state = state;
		// invalidate schedules onDraw so the new state is shown.
		invalidate();
	}
}

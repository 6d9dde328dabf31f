/*
 * SurfaceView that draws a red rectangle with a 3-pixel outline, dragged out by touch.
 * dispatchTouchEvent records one corner on ACTION_DOWN and the opposite corner on each
 * ACTION_MOVE, then invalidates so onDraw repaints. setWillNotDraw(false) in both constructors is
 * what lets onDraw run on a SurfaceView.
 */
package com.valtavan.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

public class MyImageView extends SurfaceView {
	float startX, startY, endX, endY;
	Paint paint = new Paint();

	public MyImageView(Context context, AttributeSet atr) {
		super(context, atr);
		paint.setStyle(Style.STROKE);
		paint.setColor(Color.RED);
		paint.setStrokeWidth(3);
		setWillNotDraw(false);
	}

	public MyImageView(Context context) {
		super(context);
		paint.setStyle(Style.STROKE);
		paint.setColor(Color.RED);
		paint.setStrokeWidth(3);
		setWillNotDraw(false);
	}

    @Override
    protected void onDraw(Canvas canvas) {
            // Before any touch all four coordinates are 0, so nothing visible is drawn; after
            // ACTION_UP the last rectangle stays on screen.
            canvas.drawRect(startX, startY, endX, endY, paint);
            super.onDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event){
            super.dispatchTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startX = event.getX();
                    startY = event.getY();
            }else if(event.getAction() == MotionEvent.ACTION_MOVE){
                    endX = event.getX();
                    endY = event.getY();
                    invalidate();
            }
            // Every event is reported as consumed, whatever the child views returned.
            return true;
    }
}

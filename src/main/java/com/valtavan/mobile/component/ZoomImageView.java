package com.valtavan.mobile.component;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.valtavan.mobile.engine.ParseReport;
import com.valtavan.mobile.report.ReportGesture;

/**
 * A picture shown over the whole popup: it starts fitted and centred, two fingers pinch it larger
 * or smaller about their mid point, one finger drags it, and a tap closes the report's popup.
 */
public class ZoomImageView extends ImageView {

	private static final float TAP_SLOP = 10f;

	private ParseReport parseReport;
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist;
	private boolean zooming;
	private boolean moved;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setParseReportObject(ParseReport parseReport) {
		this.parseReport = parseReport;
	}

	/** Takes all the room the parent offers, so the picture can grow past its own size. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		float scale = Math.min((float) w / d.getIntrinsicWidth(), (float) h / d.getIntrinsicHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate((w - d.getIntrinsicWidth() * scale) / 2, (h - d.getIntrinsicHeight() * scale) / 2);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			zooming = false;
			moved = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = ReportGesture.getInstance().spacing(event);
			if (oldDist > TAP_SLOP) {
				savedMatrix.set(matrix);
				ReportGesture.getInstance().midPoint(mid, event);
				zooming = true;
				moved = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (zooming && event.getPointerCount() > 1) {
				float scale = ReportGesture.getInstance().spacing(event) / oldDist;
				matrix.set(savedMatrix);
				matrix.postScale(scale, scale, mid.x, mid.y);
			} else if (!zooming) {
				float dx = event.getX() - start.x;
				float dy = event.getY() - start.y;
				if (moved || Math.abs(dx) > TAP_SLOP || Math.abs(dy) > TAP_SLOP) {
					moved = true;
					matrix.set(savedMatrix);
					matrix.postTranslate(dx, dy);
				}
			}
			setImageMatrix(matrix);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// the finger left down goes on dragging from where the picture is now
			zooming = false;
			savedMatrix.set(matrix);
			int left = event.getActionIndex() == 0 ? 1 : 0;
			start.set(event.getX(left), event.getY(left));
			break;
		case MotionEvent.ACTION_UP:
			if (!moved && parseReport != null) {
				parseReport.dismissPopupWindow();
			}
			break;
		}
		return true;
	}
}

package com.ixrotor.mobile.ui.wheelview;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * A vertical wheel of the adapter's items: the current item sits in the middle band with the
 * label after it. Dragging or flinging turns the wheel item by item, and every change of the
 * current item is reported to the changing listeners.
 */
public class WheelView extends View {
	/** Items shown at once, the current one in the middle. */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private boolean cyclic;
	private String label = "";
	private int currentItem;
	/** How far the wheel is turned past the current item, in pixels (positive: towards the next). */
	private int scrollOffset;
	private int itemHeight;
	private int lastFlingY;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bandPaint = new Paint();
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
		float textSize = 20 * context.getResources().getDisplayMetrics().scaledDensity;
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		itemHeight = (int) (textSize * 2);
		bandPaint.setColor(0x33008ED7);
		setBackgroundColor(Color.WHITE);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				turnBy((int) distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastFlingY = 0;
				scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
				invalidate();
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/**
	 * Moves to the item at index, held within the adapter's range, and tells the changing
	 * listeners when the current item changes.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		scrollOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
		invalidate();
	}

	/**
	 * Turns the wheel by dy pixels, passing to the next or previous items on the way. A wheel
	 * that is not cyclic stops at its first and last item.
	 */
	private void turnBy(int dy) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		scrollOffset += dy;
		int steps = scrollOffset / itemHeight;
		scrollOffset -= steps * itemHeight;
		int target = currentItem + steps;
		if (cyclic) {
			target = ((target % count) + count) % count;
		} else {
			target = Math.max(0, Math.min(target, count - 1));
			if ((target == 0 && scrollOffset < 0) || (target == count - 1 && scrollOffset > 0)) {
				scrollOffset = 0;
			}
		}
		int offset = scrollOffset;
		setCurrentItem(target);
		scrollOffset = offset;
	}

	/** Turns to the nearest item once the wheel comes to rest. */
	private void settle() {
		if (Math.abs(scrollOffset) > itemHeight / 2) {
			turnBy(scrollOffset > 0 ? itemHeight - scrollOffset : -itemHeight - scrollOffset);
		}
		scrollOffset = 0;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			settle();
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (!scroller.isFinished()) {
			scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			turnBy(y - lastFlingY);
			lastFlingY = y;
			if (scroller.isFinished()) {
				settle();
			} else {
				postInvalidate();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = adapter == null ? 0 : (int) textPaint.measureText("0") * (adapter.getMaximumLength() + 2);
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centerY = getHeight() / 2;
		canvas.drawRect(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2, bandPaint);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		float baseline = -(textPaint.ascent() + textPaint.descent()) / 2;
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight - scrollOffset;
			textPaint.setColor(i == 0 ? 0xFF2A2A2A : 0xFF8A8A8A);
			canvas.drawText(i == 0 ? text + label : text, getWidth() / 2f, y + baseline, textPaint);
		}
	}
}

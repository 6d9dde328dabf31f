package com.valtavan.mobile.report;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right with their margins and starts a new line when the next
 * child does not fit the width.
 */
public class AutoLineFeedLayout extends ViewGroup {
	/** Width of the widest line of the last pass, padding included. */
	private int widest;

	public AutoLineFeedLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
		int height = flow(widthMeasureSpec, heightMeasureSpec, maxWidth, false);
		setMeasuredDimension(resolveSize(widest, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		flow(0, 0, r - l, true);
	}

	/**
	 * Walks the children line by line: measures them in the measure pass, places them in the
	 * layout pass. Returns the total height, padding included.
	 */
	private int flow(int widthSpec, int heightSpec, int maxWidth, boolean place) {
		int right = maxWidth - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			if (!place) {
				measureChildWithMargins(child, widthSpec, 0, heightSpec, 0);
			}
			int w = lp.leftMargin + child.getMeasuredWidth() + lp.rightMargin;
			if (x + w > right && x > getPaddingLeft()) {
				x = getPaddingLeft();
				y += lineHeight;
				lineHeight = 0;
			}
			if (place) {
				int cl = x + lp.leftMargin;
				int ct = y + lp.topMargin;
				child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
			}
			x += w;
			widest = Math.max(widest, x);
			lineHeight = Math.max(lineHeight, lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin);
		}
		widest += getPaddingRight();
		return y + lineHeight + getPaddingBottom();
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}
}

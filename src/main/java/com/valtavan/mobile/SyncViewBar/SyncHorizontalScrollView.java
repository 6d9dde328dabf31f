package com.valtavan.mobile.SyncViewBar;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that, once given a partner with setScrollView, moves the partner to its own
 * horizontal offset on every scroll change (flings included), so the frozen header row stays in
 * step with the report body. The report-home flag is taken for the callers' form: both kinds of
 * report scroll alike.
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {

	private HorizontalScrollView mView;

	public SyncHorizontalScrollView(Context context) {
		super(context);
	}

	public SyncHorizontalScrollView(Context context, Boolean isReportHome) {
		super(context);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mView != null && mView.getScrollX() != l) {
			mView.scrollTo(l, mView.getScrollY());
		}
	}

	public void setScrollView(HorizontalScrollView view) {
		mView = view;
	}
}

package com.valtavan.mobile.SyncViewBar;

import android.content.Context;
import android.widget.ScrollView;

/**
 * A ScrollView that, once given a partner with setScrollView, moves the partner to its own vertical
 * offset on every scroll change (flings included), so the frozen left column stays in step with
 * the report body. The report-home flag is taken for the callers' form: both kinds of report
 * scroll alike.
 */
public class SyncScrollView extends ScrollView {

	private ScrollView mView;

	public SyncScrollView(Context context) {
		super(context);
	}

	public SyncScrollView(Context context, Boolean isReportHome) {
		super(context);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mView != null && mView.getScrollY() != t) {
			mView.scrollTo(mView.getScrollX(), t);
		}
	}

	public void setScrollView(ScrollView view) {
		mView = view;
	}
}

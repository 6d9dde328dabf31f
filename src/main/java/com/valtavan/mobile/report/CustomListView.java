package com.valtavan.mobile.report;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

/**
 * Scrolling list of query rows: each row of the adapter is built once, in order, and never
 * recycled, because QueryListAdatper records its rows in creation order and reads them back by
 * position.
 */
public class CustomListView extends ScrollView {
	private final LinearLayout rows;

	public CustomListView(Context context) {
		super(context);
		rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setAdapter(ListAdapter adapter) {
		rows.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.addView(adapter.getView(i, null, rows));
		}
	}
}

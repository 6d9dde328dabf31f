/*
 * Checks that linked scroll views copy each other's scroll offset. Horizontally the body drives
 * the top pane, and vertically two panes linked both ways follow each other.
 */
package com.valtavan.mobile.SyncViewBar;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SyncScrollViewTest {

	/**
	 * A 1000 px child in a 100 px pane leaves room to scroll to 250 or 300. Layout gives the pane
	 * the size its scroll range is measured against.
	 */
	private <T extends ViewGroup> T laidOut(T pane) {
		View content = new View(pane.getContext());
		content.setMinimumWidth(1000);
		content.setMinimumHeight(1000);
		pane.addView(content);
		pane.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		pane.layout(0, 0, 100, 100);
		return pane;
	}

	@Test
	public void frozenPanesFollowTheBody() {
		Context context = RuntimeEnvironment.getApplication();
		SyncHorizontalScrollView body = laidOut(new SyncHorizontalScrollView(context, false));
		SyncHorizontalScrollView top = laidOut(new SyncHorizontalScrollView(context));
		// Only the body is linked here, so only this direction is checked.
		body.setScrollView(top);
		body.scrollTo(250, 0);
		assertEquals(250, top.getScrollX());

		SyncScrollView bodyRows = laidOut(new SyncScrollView(context, false));
		SyncScrollView left = laidOut(new SyncScrollView(context));
		bodyRows.setScrollView(left);
		// Each pane links the other, so a scroll on either side is copied to the other.
		left.setScrollView(bodyRows);
		bodyRows.scrollTo(0, 300);
		assertEquals(300, left.getScrollY());
		left.scrollTo(0, 120);
		assertEquals(120, bodyRows.getScrollY());
	}
}

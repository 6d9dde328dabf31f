/*
 * Checks that RefreshListView calls its refresh listener only when a drag goes far enough, and
 * only once until onRefreshComplete is called. The listener bumps the refreshes field, and the
 * test reads it after each simulated pull.
 */
package com.valtavan.tab;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RefreshListViewTest {

	private int refreshes;

	/**
	 * Sends down, move and up at one timestamp, with the move and up shifted down by distance
	 * pixels. They go straight to onTouchEvent, so no parent view can take them.
	 */
	private void pull(RefreshListView list, int distance) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 10 + distance, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
	}

	@Test
	public void onlyAPullPastTheHeaderRefreshes() {
		RefreshListView list = new RefreshListView(RuntimeEnvironment.getApplication(), null);
		list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		list.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}
		});
		// A 20-pixel pull stays short of the refresh threshold, while 600 pixels goes past it.
		pull(list, 20);
		assertEquals(0, refreshes);
		pull(list, 600);
		assertEquals(1, refreshes);
		// no second refresh until the first is complete
		pull(list, 600);
		assertEquals(1, refreshes);
		list.onRefreshComplete();
		pull(list, 600);
		assertEquals(2, refreshes);
	}
}

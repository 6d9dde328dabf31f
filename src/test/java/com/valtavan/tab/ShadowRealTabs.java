package com.valtavan.tab;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Test host fix: Robolectric's own TabActivity, TabHost and TabSpec shadows hand out a bare tab host instead
 * of the layout's, whose tabs start no activity. These shadows implement nothing, so the
 * framework's own code runs (the group page in tabs, NormalGroupActivity).
 */
public class ShadowRealTabs {

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}

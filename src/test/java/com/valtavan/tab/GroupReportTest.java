/*
 * Opens group reports from the directory and checks how they behave. The demo folder's "分地区报表组"
 * comes up in the tabbed NormalGroupActivity, while the local server's "城市报表组" starts a
 * DrawGroupReportActivity directly. The tests cover sheet tabs, the title drop-down, bars that
 * show on touch and hide later, the two-finger picture screen, and history entries that cannot
 * open. open() logs in, taps through to the started screen and keeps main for later checks; every
 * test resets AppDriver before and after.
 */
package com.valtavan.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrotor.mobile.group.activities.DrawGroupReportActivity;
import com.ixrotor.mobile.group.activities.NormalGroupActivity;
import com.ixrotor.mobile.group.activities.NormalGroup_TouchImgActivity;
import com.ixrotor.mobile.service.ReportProperty;
import com.valtavan.server.ReportServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Group reports: type 7 opens the tabbed group page, type 4 the drawn one. */
@RunWith(RobolectricTestRunner.class)
public class GroupReportTest {

	/**
	 * Started only by openServerGroup; it stays null otherwise, which tearDown checks for.
	 */
	private ReportServer server;
	/**
	 * Kept so that tests can inspect what the main frame started.
	 */
	private RootActivityGroup main;

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
	}

	@After
	public void tearDown() throws Exception {
		AppDriver.reset();
		if (server != null) {
			server.stop();
		}
	}

	/** Logs in, opens the folder and taps the entry; returns the screen the tap starts. */
	private Activity open(String entry, String folder, String name) {
		main = AppDriver.loginToMain(entry, "root", "1");
		return AppDriver.openEntry(main, folder, name).get();
	}

	private Activity openServerGroup() throws Exception {
		server = AppDriver.startServer();
		// This entry uses the "#server#" label and a "/reportmis" path after the base URL.
		return open("#server#" + server.getBaseUrl() + "/reportmis", "服务器报表", "城市报表组");
	}

	private static DrawGroupReportActivity groupPage(NormalGroupActivity tabs) {
		// Inside the tabs, the visible report is the LocalActivityManager's current activity; the
		// cast holds for the group pages these tests open.
		return (DrawGroupReportActivity) tabs.getLocalActivityManager().getCurrentActivity();
	}

	private static void touch(Activity a, int action) {
		// Down and up times are both the current uptime, at the fixed point (10, 10).
		a.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
	}

	private static int color(Activity a, String text) {
		// Expects the text to be on screen, since findText's result is used directly.
		return AppDriver.findText(AppDriver.root(a), text).getCurrentTextColor();
	}

	@Test
	public void demoGroupOpensInTabsOnItsFirstReport() {
		NormalGroupActivity tabs = (NormalGroupActivity) open(AppDriver.DEMO, "演示报表", "分地区报表组");
		// The title drop shows the first report's name, and the page under it holds that report's
		// city and the other sheet's tab.
		assertEquals("华东", ((TextView) tabs.findViewById(R.id.normalgroup_title_drop)).getText().toString());
		DrawGroupReportActivity page = groupPage(tabs);
		assertNotNull(AppDriver.findText(AppDriver.root(page), "上海"));
		assertNotNull(AppDriver.findText(AppDriver.root(page), "华南"));
	}

	@Test
	public void serverGroupOpensDrawnWithItsWallpaper() throws Exception {
		Activity page = openServerGroup();
		assertTrue(page instanceof DrawGroupReportActivity);
		assertNotNull(AppDriver.findText(AppDriver.root(page), "北京"));
		View report = ((ViewGroup) page.findViewById(R.id.report_layout)).getChildAt(0);
		// The wallpaper arrives later, so the test waits until the report view's background
		// becomes a BitmapDrawable.
		AppDriver.waitFor(() -> report.getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void sheetTabSwitchesSubReport() throws Exception {
		Activity page = openServerGroup();
		AppDriver.findText(AppDriver.root(page), "西部").performClick();
		assertNotNull(AppDriver.findText(AppDriver.root(page), "成都"));
		// Switching the sheet replaces the content: the old sheet's city must be gone, and the
		// chosen tab takes the colour checked below.
		assertNull(AppDriver.findText(AppDriver.root(page), "北京"));
		assertEquals(0xFF3D8BFF, color(page, "西部"));
	}

	@Test
	public void sheetButtonHidesAndShowsSheetBar() throws Exception {
		Activity page = openServerGroup();
		View sheets = page.findViewById(R.id.ScrollView);
		// Each click of the sheet button flips the sheet bar between GONE and VISIBLE.
		page.findViewById(R.id.sheet).performClick();
		assertEquals(View.GONE, sheets.getVisibility());
		page.findViewById(R.id.sheet).performClick();
		assertEquals(View.VISIBLE, sheets.getVisibility());
	}

	@Test
	public void titleDropDownListsReportsAndSwitches() {
		NormalGroupActivity tabs = (NormalGroupActivity) open(AppDriver.DEMO, "演示报表", "分地区报表组");
		// A touch first brings up the bars, which the drop check needs in order to see them
		// VISIBLE.
		touch(tabs, MotionEvent.ACTION_DOWN);
		View drop = tabs.findViewById(R.id.normalgroup_title_drop);
		assertEquals(View.VISIBLE, drop.getVisibility());
		drop.performClick();
		ListView list = tabs.pop_listview;
		assertTrue(tabs.popupWindow.isShowing());
		// The demo group has two reports, so the popup list holds two rows.
		assertEquals(2, list.getAdapter().getCount());
		AppDriver.tapEntry(list, "华南");
		AppDriver.settle();
		DrawGroupReportActivity page = groupPage(tabs);
		assertNotNull(AppDriver.findText(AppDriver.root(page), "广州"));
		assertEquals(0xFF3D8BFF, color(page, "华南"));
	}

	@Test
	public void checkButtonReturnsToDirectory() {
		NormalGroupActivity tabs = (NormalGroupActivity) open(AppDriver.DEMO, "演示报表", "分地区报表组");
		View check = tabs.findViewById(R.id.normalgroup_radio_check);
		// The bars are shown by a touch before the check button gets its release at (1, 1).
		touch(tabs, MotionEvent.ACTION_DOWN);
		check.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertTrue(tabs.isFinishing());
		AppDriver.settle();
		// Returning shows no toast, unlike the missing group at the end of this file.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void barsHideAfterAWhile() {
		NormalGroupActivity tabs = (NormalGroupActivity) open(AppDriver.DEMO, "演示报表", "分地区报表组");
		View bar = tabs.findViewById(R.id.normalgroup_radiogroup);
		touch(tabs, MotionEvent.ACTION_DOWN);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// Lifting the finger starts the hide; waitFor polls until the bar is GONE.
		touch(tabs, MotionEvent.ACTION_UP);
		AppDriver.waitFor(() -> bar.getVisibility() == View.GONE);
	}

	@Test
	public void secondFingerOpensPictureAndLiftingClosesIt() throws Exception {
		Activity page = openServerGroup();
		MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		props[1].id = 1;
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		coords[1].x = 60;
		// ACTION_POINTER_DOWN is 5 and the index shift is 8, so the action is 5 | 256 = 261:
		// pointer index 1 goes down at x = 60 while pointer 0 stays at the origin.
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		// The picture screen is built from the intent the page started and is shown through
		// AppDriver.
		Activity picture = AppDriver.show(shadowOf(page).getNextStartedActivity()).get();
		assertTrue(picture instanceof NormalGroup_TouchImgActivity);
		assertTrue(((ImageView) picture.findViewById(R.id.ng_imaheview)).getDrawable() instanceof BitmapDrawable);
		touch(picture, MotionEvent.ACTION_UP);
		assertTrue(picture.isFinishing());
		// Lifting finishes the picture screen, which starts the drawn group page again.
		assertEquals(DrawGroupReportActivity.class.getName(), shadowOf(picture).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unknownTypeIsIgnoredAndMissingGroupToldOf() {
		// The history string holds two entries split by ';', each with fields split by '&'; the
		// third fields are 7 and 5.
		AppDriver.app().getSharedPreferences(ReportProperty.HISTORYKEY, 0).edit()
				.putString("visit", "nogroup&缺失报表组&7&false;x&说明&5&false;").commit();
		main = AppDriver.loginToMain(AppDriver.DEMO, "root", "1");
		// The history list is a DirectoryActivity opened with an empty forwardMsg and given main
		// as its parent, as it would have inside the frame.
		Activity history = Robolectric.buildActivity(DirectoryActivity.class, new Intent().putExtra("forwardMsg", "")).setup().get();
		shadowOf(history).setParent(main);
		ListView list = (ListView) history.findViewById(R.id.file_list);
		AppDriver.tapEntry(list, "说明");
		AppDriver.tapEntry(list, "缺失报表组");
		// The check on main's starts comes only at the end, so neither tap may start anything
		// there; the toast that ends this wait is compared just below.
		AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("读取报表数据失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}

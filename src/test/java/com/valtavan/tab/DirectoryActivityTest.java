/*
 * Drives the directory inside the main frame after logging in, either to the built-in demo or to a
 * local ReportServer. It checks entry names, the title, going up by back key, menu icon or title
 * popup, the list/grid switch, pull-to-refresh, and which screen an entry starts. Helpers read
 * names from any AdapterView, read the title view, and tap an entry and then pop the intent it
 * queued. Each test begins and ends with AppDriver.reset(), and a started server is stopped before
 * the closing reset.
 */
package com.valtavan.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valtavan.mobile.directory.IconifiedText;
import com.valtavan.server.ReportServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The directory (DirectoryActivity in the main frame) as a user walks it after login. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryActivityTest {

	/**
	 * Set only by loginToServer; it stays null in demo-only tests, which tearDown checks for.
	 */
	private ReportServer server;

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
	}

	@After
	public void tearDown() throws Exception {
		if (server != null) {
			server.stop();
		}
		// Reuses setUp so that the same reset runs after the server is down.
		setUp();
	}

	RootActivityGroup loginToServer(String user, String password) throws Exception {
		server = AppDriver.startServer();
		// The label between # signs followed by the server's base URL forms the entry string that
		// loginToMain receives.
		return AppDriver.loginToMain("#服务器#" + server.getBaseUrl(), user, password);
	}

	/** The names a list or grid shows, top to bottom. */
	static List<String> names(AdapterView<?> view) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			// Items of other types are skipped, so header rows such as the refresh header read at
			// position 0 in the pull test never appear among the names.
			if (view.getAdapter().getItem(i) instanceof IconifiedText) {
				names.add(((IconifiedText) view.getAdapter().getItem(i)).getText());
			}
		}
		return names;
	}


	static String title(RootActivityGroup main) {
		return ((TextView) main.findViewById(R.id.gez_title_name)).getText().toString();
	}

	/** Taps a report entry and answers the screen it starts. */
	static String open(RootActivityGroup main, String name) {
		AppDriver.tapEntry(AppDriver.directory(main), name);
		// getNextStartedActivity takes the intent off the shadow's queue, so repeated calls each
		// see the next start; null means the tap started nothing.
		Intent started = shadowOf(main).getNextStartedActivity();
		assertNotNull(name + " started nothing", started);
		// For a class inside the app's package this returns the leading-dot form, such as
		// ".ReportActivity".
		return started.getComponent().getShortClassName();
	}

	@Test
	public void foldersOpenAndBackKeyAndTopLeftIconGoUp() {
		RootActivityGroup main = AppDriver.loginToMain(AppDriver.DEMO, "root", "1");
		assertEquals(Arrays.asList("演示报表"), names(AppDriver.directory(main)));
		AppDriver.tapEntry(AppDriver.directory(main), "演示报表");
		assertEquals(Arrays.asList("销售报表", "特殊单元格", "地区销售查询", "订单录入", "分地区报表组"), names(AppDriver.directory(main)));
		assertEquals("演示报表", title(main));
		// Back must leave the folder: the list returns to the single top entry and the title to
		// "资源中心".
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppDriver.settle();
		assertEquals(Arrays.asList("演示报表"), names(AppDriver.directory(main)));
		assertEquals("资源中心", title(main));
		AppDriver.tapEntry(AppDriver.directory(main), "演示报表");
		// The top-left icon view is the second way up and is checked against the same top-level
		// state.
		main.findViewById(R.id.gez_directory_menu).performClick();
		AppDriver.settle();
		assertEquals(Arrays.asList("演示报表"), names(AppDriver.directory(main)));
		assertEquals("资源中心", title(main));
	}

	@Test
	public void titleMenuJumpsToTheChosenLevel() {
		RootActivityGroup main = AppDriver.loginToMain(AppDriver.DEMO, "root", "1");
		AppDriver.tapEntry(AppDriver.directory(main), "演示报表");
		main.findViewById(R.id.gez_title_name).performClick();
		// The title tap shows a popup listing the path, with the current folder marked by a ">"
		// prefix; choosing "资源中心" jumps to the top.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(AppDriver.findText(menu.getContentView(), ">演示报表"));
		AppDriver.findText(menu.getContentView(), "资源中心").performClick();
		AppDriver.settle();
		assertEquals(Arrays.asList("演示报表"), names(AppDriver.directory(main)));
		assertEquals("资源中心", title(main));
	}

	@Test
	public void switchShowsGridAndBackToList() {
		RootActivityGroup main = AppDriver.loginToMain(AppDriver.DEMO, "root", "1");
		// "dirctory" is the child activity's id in the frame; its own views hold the list and grid
		// containers.
		Activity dir = AppDriver.child(main, "dirctory");
		main.findViewById(R.id.gez_directory_switch).performClick();
		AppDriver.settle();
		assertEquals(View.GONE, dir.findViewById(R.id.list_parent).getVisibility());
		AdapterView<?> grid = (AdapterView<?>) dir.findViewById(R.id.gridView);
		assertEquals(View.VISIBLE, dir.findViewById(R.id.gridView_parent).getVisibility());
		AppDriver.tapEntry(grid, "演示报表");
		// The grid holds the five entries of the opened folder, the same count the list shows in
		// the first test.
		assertEquals(5, names(grid).size());
		main.findViewById(R.id.gez_directory_switch).performClick();
		AppDriver.settle();
		assertEquals(View.VISIBLE, dir.findViewById(R.id.list_parent).getVisibility());
		assertEquals(View.GONE, dir.findViewById(R.id.gridView_parent).getVisibility());
	}

	@Test
	public void pullingTheListReloadsTheTreeFromTheServer() throws Exception {
		RootActivityGroup main = loginToServer("root", "1");
		AppDriver.tapEntry(AppDriver.directory(main), "服务器报表");
		AdapterView<?> list = AppDriver.directory(main);
		long t = SystemClock.uptimeMillis();
		// All three events share one timestamp; the drag goes from y=10 to y=610, 600 pixels down,
		// before the finger lifts.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 610, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 610, 0));
		// the pulled header row, with its spinner's words
		TextView tips = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.lvHeaderTipsTv);
		// Right after release the header reads "正在刷新..."; the wait below ends when it reads "下拉刷新"
		// again, by which time the reloaded tree must be listed.
		assertEquals("正在刷新...", tips.getText().toString());
		AppDriver.waitFor(() -> "下拉刷新".equals(tips.getText().toString()));
		assertEquals(Arrays.asList("城市销售查询", "月度销售图表", "华东销售明细(网页)", "城市报表组", "客户拜访登记", "分区销售(v4)"), names(AppDriver.directory(main)));
	}

	@Test
	public void openingAReportPicksItsScreenByType() throws Exception {
		RootActivityGroup main = loginToServer("root", "1");
		AppDriver.tapEntry(AppDriver.directory(main), "服务器报表");
		assertEquals(".WebViewReportActivity", open(main, "华东销售明细(网页)"));
		assertEquals(".ReportActivity", open(main, "城市销售查询"));
		// The menu icon returns to the top so that the demo folder can be entered for the third
		// report.
		main.findViewById(R.id.gez_directory_menu).performClick();
		AppDriver.settle();
		AppDriver.tapEntry(AppDriver.directory(main), "演示报表");
		assertEquals(".InputReportActivity", open(main, "订单录入"));
	}

	@Test
	public void recentVisitsListNewestFirstAndReopen() throws Exception {
		RootActivityGroup main = loginToServer("root", "1");
		AppDriver.tapEntry(AppDriver.directory(main), "服务器报表");
		open(main, "城市销售查询");
		open(main, "华东销售明细(网页)");
		open(main, "城市销售查询");
		// The menu key brings up the options panel whose recent-visit view is tapped next.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		main.findViewById(R.id.meun_recent_visit).performClick();
		AppDriver.settle();
		assertEquals("最近访问", title(main));
		// Three opens of two reports give two entries, each name once, with "城市销售查询", opened last,
		// listed first.
		assertEquals(Arrays.asList("城市销售查询", "华东销售明细(网页)"), names(AppDriver.directory(main)));
		assertEquals(".WebViewReportActivity", open(main, "华东销售明细(网页)"));
		assertEquals(".ReportActivity", open(main, "城市销售查询"));
	}
}

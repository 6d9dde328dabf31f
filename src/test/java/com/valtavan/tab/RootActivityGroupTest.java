/*
 * Drives the logged-in main frame under Robolectric. Each test logs in through AppDriver, either
 * against a ReportServer that serverEntry starts on first use or through the DEMO entry. It then
 * clicks views of RootActivityGroup and checks titles, popups, toasts, dialogs, preferences and
 * notifications. Setup and teardown are handed to a DirectoryActivityTest instance, so the app
 * state it prepares is shared. tearDown puts back Config.CHECK_URL, which two tests repoint, and
 * stops the server only when one was started. Side-menu items are reached through menu(), which
 * requires the menu layout to be visible before the item is tapped.
 */
package com.valtavan.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrotor.mobile.service.ReportProperty;
import com.valtavan.mobile.util.Config;
import com.valtavan.mobile.util.UpdateService;
import com.valtavan.server.ReportServer;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The main frame (RootActivityGroup): home report, side menu and notices, after login. */
@RunWith(RobolectricTestRunner.class)
public class RootActivityGroupTest {

	/**
	 * Used for its setUp and tearDown; its static title and names helpers read the frame's header
	 * and the directory listing.
	 */
	private final DirectoryActivityTest directory = new DirectoryActivityTest();
	private ReportServer server;
	/**
	 * Captured when the test object is built, so tearDown can restore the global update-check URL
	 * after the about tests overwrite it; without this the change would leak into later tests.
	 */
	private final String checkUrl = Config.CHECK_URL;

	@Before
	public void setUp() throws Exception {
		directory.setUp();
	}

	@After
	public void tearDown() throws Exception {
		directory.tearDown();
		Config.CHECK_URL = checkUrl;
		// server stays null in tests that log in only to DEMO, and the password test sets it to
		// null after stopping the server itself, so it is never stopped twice.
		if (server != null) {
			server.stop();
		}
	}

	private String serverEntry() throws Exception {
		if (server == null) {
			server = AppDriver.startServer();
		}
		return "#服务器#" + server.getBaseUrl();
	}

	/** Opens the side menu with the top-left icon and taps one of its items. */
	private static void menu(RootActivityGroup main, int item) {
		main.findViewById(R.id.gez_directory_menu).performClick();
		// Checking visibility first makes a menu that failed to open fail here, not as a confusing
		// click on a hidden item.
		assertEquals(View.VISIBLE, main.findViewById(R.id.menu_layout).getVisibility());
		main.findViewById(item).performClick();
		// Callers assert right after this, so the follow-up of the item's click is settled here
		// first.
		AppDriver.settle();
	}

	private static View popup() {
		// Takes the latest popup the application shadow recorded, since menu items and the page
		// indicator open their panels as popups; the assertion fails if that popup was already
		// dismissed.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static SharedPreferences settings() {
		// Mode 0 is Context.MODE_PRIVATE; these are the preferences where the tests expect the
		// auto-login flag and the password to be written.
		return AppDriver.app().getSharedPreferences(ReportProperty.SETTING_INFOS, 0);
	}

	@Test
	public void homeReportShowsInTheMainFrameWithItsTitleBar() throws Exception {
		RootActivityGroup main = AppDriver.loginToMain(serverEntry(), "demo", "demo");
		Activity home = AppDriver.child(main, "homeReport");
		assertTrue(home instanceof ReportActivity);
		assertEquals("销售报表", DirectoryActivityTest.title(main));
		assertEquals(View.VISIBLE, main.findViewById(R.id.gez_home_title_bt).getVisibility());
		// The page indicator is filled in asynchronously, so the test waits for "1/2", then picks
		// page 2 from the popup and expects the indicator to follow.
		AppDriver.waitFor(() -> "1/2".equals(text(AppDriver.root(main), R.id.gez_report_page)));
		main.findViewById(R.id.gez_report_page).performClick();
		AppDriver.findText(popup(), "2").performClick();
		AppDriver.settle();
		assertEquals("2/2", text(AppDriver.root(main), R.id.gez_report_page));
	}

	@Test
	public void homeReportLinkToAnInputReportIsSubmittedFromTheTitleBar() throws Exception {
		RootActivityGroup main = AppDriver.loginToMain(serverEntry(), "clerk", "clerk");
		View submit = main.findViewById(R.id.gez_report_submit);
		// While the home report itself is shown, the title bar's submit button is gone; it must
		// appear only once a linked input report is open.
		assertEquals(View.GONE, submit.getVisibility());
		Activity home = AppDriver.child(main, "homeReport");
		AppDriver.waitFor(() -> AppDriver.findText(AppDriver.root(home), "拜访登记") != null);
		AppDriver.findText(AppDriver.root(home), "拜访登记").performClick();
		AppDriver.waitFor(() -> submit.getVisibility() == View.VISIBLE);
		assertEquals("客户拜访登记", DirectoryActivityTest.title(main));
		// the form is drawn once the linked report is the home stack's latest
		AppDriver.waitFor(() -> ReportProperty.getInstance().getHomeLatestHm().getInputReportManager() != null);
		submit.performClick();
		// Success can be seen only through the toast, so the wait polls the latest toast text.
		AppDriver.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void menuSwitchesBetweenResourcesAndHomeReport() throws Exception {
		RootActivityGroup main = AppDriver.loginToMain(serverEntry(), "demo", "demo");
		menu(main, R.id.meun_resource_manager);
		assertEquals("资源中心", DirectoryActivityTest.title(main));
		// The resource view lists the server's single top entry and hides the home-title button;
		// switching back to home restores the title and the button.
		assertEquals(Arrays.asList("演示报表"), DirectoryActivityTest.names(AppDriver.directory(main)));
		assertEquals(View.GONE, main.findViewById(R.id.gez_home_title_bt).getVisibility());
		menu(main, R.id.meun_home);
		assertEquals("销售报表", DirectoryActivityTest.title(main));
		assertEquals(View.VISIBLE, main.findViewById(R.id.gez_home_title_bt).getVisibility());
	}

	@Test
	public void offlineItemOpensItsPanelOnlyOnline() throws Exception {
		RootActivityGroup demo = AppDriver.loginToMain(AppDriver.DEMO, "root", "1");
		// A DEMO login has no server, so the offline item is hidden; a server login shows it, and
		// its panel holds the manual-set button.
		assertEquals(View.GONE, demo.findViewById(R.id.meun_offline).getVisibility());
		RootActivityGroup main = AppDriver.loginToMain(serverEntry(), "root", "1");
		menu(main, R.id.meun_offline);
		assertNotNull(popup().findViewById(R.id.setManuallyButton));
	}

	@Test
	public void moreShowsAutoLoginOffAfterDemoLoginAndSwitchesItOn() {
		RootActivityGroup main = AppDriver.loginToMain(AppDriver.DEMO, "root", "1");
		menu(main, R.id.meun_more);
		ViewGroup autoLogin = (ViewGroup) popup().findViewById(R.id.auto_login);
		// the icon font's off and on glyphs
		assertEquals("○", ((TextView) autoLogin.getChildAt(0)).getText().toString());
		autoLogin.performClick();
		assertEquals("●", ((TextView) autoLogin.getChildAt(0)).getText().toString());
		// Switching auto login on stores 0 under "auto_login"; the default of 1 makes the check
		// pass only if 0 was actually written.
		assertEquals(0, settings().getInt("auto_login", 1));
	}

	@Test
	public void aboutShowsVersionAndFindsTheServersUpdate() throws Exception {
		RootActivityGroup main = AppDriver.loginToMain(AppDriver.DEMO, "root", "1");
		// the setting valtavan.check_url, pointed at the stand-in
		Config.CHECK_URL = serverEntry().split("#")[2] + "/update/version.json";
		menu(main, R.id.meun_about);
		assertEquals("V1.0(Android)", text(popup(), R.id.version));
		// The installed versionName 1.0 is lower than the server's 9.9.9, so an update is offered;
		// accepting it starts UpdateService and sets Config.UPDATE_URL to the server's apk.
		popup().findViewById(R.id.check_update).performClick();
		AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前版本:1.0, 发现新版本:9.9.9, 是否更新?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
		Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		assertEquals(server.getBaseUrl() + "/update/report-viewer.apk", Config.UPDATE_URL);
	}

	@Test
	public void aboutSaysUpToDateOrThatTheServerFailed() throws Exception {
		RootActivityGroup main = AppDriver.loginToMain(AppDriver.DEMO, "root", "1");
		Config.CHECK_URL = serverEntry().split("#")[2] + "/update/version.json";
		// Raising the installed versionName to the server's 9.9.9 makes the check answer that the
		// app is up to date.
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionName = "9.9.9";
		menu(main, R.id.meun_about);
		popup().findViewById(R.id.check_update).performClick();
		AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("当前版本:9.9.9\n已是最新版,无需更新!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// reset drops the first dialog so the wait below can only see the second check's dialog;
		// none.json must give the server-failure message.
		ShadowAlertDialog.reset();
		Config.CHECK_URL = server.getBaseUrl() + "/update/none.json";
		popup().findViewById(R.id.check_update).performClick();
		AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("访问服务器失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void changePasswordChecksInputAndStoresTheNewPassword() throws Exception {
		RootActivityGroup main = AppDriver.loginToMain(serverEntry(), "root", "1");
		menu(main, R.id.meun_modifypassword);
		View panel = popup();
		// Each row holds old password, new password, repeated new password and the expected toast:
		// an empty old password, new equal to old, two different new entries, then a valid change
		// from 1 to 2.
		String[][] cases = { { "", "2", "2", "原密码或新密码不能为空" }, { "1", "1", "1", "原密码或新密码一致，请重新输入" },
				{ "1", "2", "3", "新密码不一致" }, { "1", "2", "2", "密码修改成功" } };
		for (String[] c : cases) {
			((EditText) panel.findViewById(R.id.modifypass_oldpass)).setText(c[0]);
			((EditText) panel.findViewById(R.id.modifypass_newpass)).setText(c[1]);
			((EditText) panel.findViewById(R.id.modifypass_newpass2)).setText(c[2]);
			// Cleared for each case, so the wait cannot be met by the previous case's toast.
			ShadowToast.reset();
			panel.findViewById(R.id.modifypass_submit).performClick();
			// the server's answer is shown 200 ms late
			AppDriver.waitFor(() -> {
				// Moving the main looper 50 ms per poll lets the toast delayed by 200 ms come due
				// in simulated time.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				return ShadowToast.getTextOfLatestToast() != null;
			});
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// The new password must reach both the stored preference and the in-memory ReportProperty.
		assertEquals("2", settings().getString("PASSWORD", ""));
		assertEquals("2", ReportProperty.getInstance().getUserPassword());
		// the server now takes the new password
		main = AppDriver.loginToMain(serverEntry(), "root", "2");
		assertEquals("2", ReportProperty.getInstance().getUserPassword());

		// a server out of reach is reported
		menu(main, R.id.meun_modifypassword);
		View again = popup();
		((EditText) again.findViewById(R.id.modifypass_oldpass)).setText("2");
		((EditText) again.findViewById(R.id.modifypass_newpass)).setText("3");
		((EditText) again.findViewById(R.id.modifypass_newpass2)).setText("3");
		// With the server stopped, the next submit must fail; clearing the field keeps tearDown
		// from stopping it again.
		server.stop();
		server = null;
		ShadowToast.reset();
		again.findViewById(R.id.modifypass_submit).performClick();
		AppDriver.waitFor(() -> "修改密码失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void logOutReturnsToLoginAndTheNextSessionStartsAtTheRoot() throws Exception {
		RootActivityGroup main = AppDriver.loginToMain(serverEntry(), "demo", "demo");
		menu(main, R.id.meun_resource_manager);
		AppDriver.tapEntry(AppDriver.directory(main), "演示报表");
		// The hardware menu key is used here instead of the top-left icon, and recent visit and
		// logout are tapped without menu()'s visibility check.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		main.findViewById(R.id.meun_recent_visit).performClick();
		main.findViewById(R.id.meun_logout).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否注销?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
		assertTrue(main.isFinishing());
		// After logout "auto_login" reads 1, the opposite of the 0 stored when auto login is
		// switched on.
		assertEquals(1, settings().getInt("auto_login", 0));

		// A second session, as root, opens a folder and goes back; the home item being gone from
		// the menu shows it did not resume the previous session's home report.
		RootActivityGroup next = AppDriver.loginToMain(serverEntry(), "root", "1");
		AppDriver.tapEntry(AppDriver.directory(next), "服务器报表");
		assertEquals("服务器报表", DirectoryActivityTest.title(next));
		next.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		menu(next, R.id.meun_recent_visit);
		assertEquals(View.GONE, next.findViewById(R.id.meun_home).getVisibility());
	}

	@Test
	public void homeButtonOfAReportReturnsToTheTreeRoot() throws Exception {
		RootActivityGroup main = AppDriver.loginToMain(serverEntry(), "root", "1");
		AppDriver.tapEntry(AppDriver.directory(main), "服务器报表");
		AppDriver.tapEntry(AppDriver.directory(main), "城市销售查询");
		// ReportActivity runs as a separate activity, not as a child of the frame, so the test
		// builds it from the recorded intent and later passes its result back to main by hand.
		Intent started = shadowOf(main).getNextStartedActivity();
		ReportActivity report = Robolectric.buildActivity(ReportActivity.class, started).setup().get();
		// The home-page button gets its listener only after the report has loaded.
		AppDriver.waitFor(() -> report.findViewById(R.id.report_home_page).hasOnClickListeners());
		report.findViewById(R.id.report_home_page).performClick();
		assertTrue(report.isFinishing());
		shadowOf(main).receiveResult(started, shadowOf(report).getResultCode(), shadowOf(report).getResultIntent());
		AppDriver.settle();
		assertEquals("资源中心", DirectoryActivityTest.title(main));
		// Back at the tree root, both top entries are listed again under the resource title.
		assertEquals(Arrays.asList("演示报表", "服务器报表"), DirectoryActivityTest.names(AppDriver.directory(main)));
	}

	@Test
	public void exitEndsTheApp() throws Exception {
		RootActivityGroup main = AppDriver.loginToMain(AppDriver.DEMO, "root", "1");
		// back at the top asks for a second back within 2 s, each time anew
		for (int i = 0; i < 3; i++) {
			ShadowToast.reset();
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
			// Sleeping 2.2 s lets the 2 s window lapse, so each press counts as a first press and
			// the frame stays open.
			Thread.sleep(2200);
		}
		assertFalse(main.isFinishing());
		menu(main, R.id.meun_exit);
		assertTrue(main.isFinishing());
	}

	private static long pollTimers() {
		// Counts live threads whose names start with "Timer-", the default name of java.util.Timer
		// threads, to measure how many polls are running.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-") && t.isAlive()).count();
	}

	@Test
	public void newServerNoticeIsPostedAsSystemNotificationByOnePoll() throws Exception {
		RootActivityGroup main = AppDriver.loginToMain(serverEntry(), "root", "1");
		NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The poll posts the notice asynchronously, and exactly one notification may appear.
		AppDriver.waitFor(() -> shadowOf(manager).size() > 0);
		List<Notification> posted = shadowOf(manager).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("系统将于周六晚间维护。", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// each report screen restarts the 60 s poll; none adds another
		long timers = pollTimers();
		AppDriver.tapEntry(AppDriver.directory(main), "服务器报表");
		for (int i = 0; i < 2; i++) {
			AppDriver.tapEntry(AppDriver.directory(main), "城市销售查询");
			Robolectric.buildActivity(ReportActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		}
		// Waiting until the count returns to the snapshot gives replaced timers time to end; a
		// poll left behind by any report screen would keep the count higher.
		AppDriver.waitFor(() -> pollTimers() == timers);
	}
}

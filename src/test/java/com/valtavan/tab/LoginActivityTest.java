/*
 * Robolectric tests that drive the login screen and the server list screen through their views and
 * check the results. They cover first-run guide pages, demo and online login against a local
 * ReportServer, input checks, and the offline fallback when the server cannot be reached. They
 * also cover adding, editing, deleting and scanning server entries, the update download and the
 * crash log. Server entries are strings of the form #alias#url handed to AppDriver.openLogin. A
 * test that starts a server keeps it in the server field so tearDown stops it, and tearDown also
 * restores Config.CHECK_URL, which the update tests point at that server.
 */
package com.valtavan.tab;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixrotor.mobile.service.ReportProperty;
import com.valtavan.mobile.image.Point;
import com.valtavan.mobile.report.OffLineManager;
import com.valtavan.mobile.util.Config;
import com.valtavan.server.ReportServer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private ReportServer server;
	/**
	 * Read when the test instance is created, before any test changes Config.CHECK_URL, so
	 * tearDown can put back the value that updateOfferedAtLogin overwrites; JUnit builds a new
	 * instance for each test.
	 */
	private final String checkUrl = Config.CHECK_URL;

	@Before
	public void setUp() throws Exception {
		// Each test begins with AppDriver.reset, so expectations such as the guide pages on the
		// first start do not depend on which tests ran earlier.
		AppDriver.reset();
	}

	@After
	public void tearDown() {
		Config.CHECK_URL = checkUrl;
		// Null when the test started no server, or when the test stopped the server itself and
		// cleared the field so it is not stopped twice.
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void firstRunShowsGuidePagesThenLoginPageLaterStartsGoStraightThere() {
		// On the first start the pager adapter holds five pages while the dot row has four
		// children; moving to page 2 must mark dot 2 selected and dot 0 unselected.
		LoginActivity guide = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.firstuseVP);
		LinearLayout dots = (LinearLayout) guide.findViewById(R.id.guide_ll);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(4, dots.getChildCount());
		pager.setCurrentItem(2);
		assertEquals(Point.SELECTED, ((Point) dots.getChildAt(2)).getState());
		assertEquals(Point.UNSELECTED, ((Point) dots.getChildAt(0)).getState());
		pager.setCurrentItem(3);
		// The guide button is tapped from page 3, and the same activity then shows the login
		// layout with its username field.
		guide.findViewById(R.id.guidebutton).performClick();
		assertNotNull(guide.findViewById(R.id.edittext_username));

		// A second start skips the guide: the pager view is absent and the login field is there
		// from the outset.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertNull(again.findViewById(R.id.firstuseVP));
		assertNotNull(again.findViewById(R.id.edittext_username));
	}

	@Test
	public void demoLoginOpensMainFrameInDemoMode() {
		RootActivityGroup main = AppDriver.loginToMain(AppDriver.DEMO, "root", "1");
		assertEquals(ReportProperty.NET_INNER_DEMO, ReportProperty.getInstance().getNetState());
		assertEquals("http://localhost", ReportProperty.getInstance().getHost());
		assertNotNull(AppDriver.findText(AppDriver.root(main), "演示报表"));
	}

	@Test
	public void wrongDemoPasswordShowsDemoMessage() {
		LoginActivity login = AppDriver.openLogin(AppDriver.DEMO);
		((android.widget.EditText) login.findViewById(R.id.edittext_password)).setText("2");
		login.findViewById(R.id.login).performClick();
		// The toast may appear after the click returns, so the test polls for it before comparing
		// its text.
		AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("登陆demo,密码必须为1", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void onlineLoginOpensMainFrameWithSessionAfterSafeModeFallsBack() throws Exception {
		// After login the host is the server's base URL, a session id is stored and the safe-mode
		// flag reads false, which shows the login went through the plain path after the safe-mode
		// try.
		RootActivityGroup main = AppDriver.loginToMain(standIn(), "root", "1");
		assertEquals(ReportProperty.NET_ONLINE, ReportProperty.getInstance().getNetState());
		assertEquals(server.getBaseUrl(), ReportProperty.getInstance().getHost());
		assertFalse(ReportProperty.getInstance().getJsessionid().isEmpty());
		assertFalse(ReportProperty.isSafeMech);
		// The server folder appears in the main frame after login completes, so the test polls for
		// it.
		AppDriver.waitFor(() -> AppDriver.findText(AppDriver.root(main), "服务器报表") != null);
	}

	@Test
	public void wrongOnlinePasswordShowsServerMessageDecoded() throws Exception {
		// The server refuses password 2, and the toast must show the server's message as readable
		// text rather than in the form the server sent it.
		LoginActivity login = AppDriver.openLogin(standIn());
		((EditText) login.findViewById(R.id.edittext_password)).setText("2");
		login.findViewById(R.id.login).performClick();
		AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void passwordGoesInTheRequestBodyNotTheUrl() throws Exception {
		List<String> queries = new CopyOnWriteArrayList<>();
		List<String> bodies = new CopyOnWriteArrayList<>();
		// Port 0 lets the system choose a free port and backlog 0 takes the default; the handler
		// records each request's raw query and body, then answers 200 with length -1, meaning no
		// response body.
		HttpServer recorder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		recorder.createContext("/", exchange -> {
			queries.add(exchange.getRequestURI().getRawQuery());
			bodies.add(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		recorder.start();
		try {
			// The entry string names the recorder's loopback address and port as the server URL,
			// so both login attempts reach the recorder.
			LoginActivity login = AppDriver.openLogin("#recorder#http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
					+ recorder.getAddress().getPort());
			((EditText) login.findViewById(R.id.edittext_password)).setText("1");
			login.findViewById(R.id.login).performClick();
			// the safe-mode try, then the plain one
			AppDriver.waitFor(() -> bodies.size() == 2);
			// No query string may mention the password; bodies.get(1) is the plain request, and
			// its body must carry the password field with exactly the expected encoded value.
			assertFalse(queries.toString(), queries.toString().contains("password"));
			assertTrue(bodies.get(1), bodies.get(1).contains("password=MQ%2C%2C"));
		} finally {
			// Stopped in finally so a failed wait or assertion does not leave the recorder's port
			// bound.
			recorder.stop(0);
		}
	}

	@Test
	public void emptyFieldIsAskedForAndFocused() {
		LoginActivity login = AppDriver.openLogin(AppDriver.DEMO);
		EditText password = (EditText) login.findViewById(R.id.edittext_password);
		// With only the password blank, the password prompt appears and that field takes focus.
		password.setText("");
		login.findViewById(R.id.login).performClick();
		assertEquals("请输入密码!", ShadowToast.getTextOfLatestToast());
		assertTrue(password.hasFocus());
		EditText user = (EditText) login.findViewById(R.id.edittext_username);
		// With both fields blank the username prompt wins, so the username is checked before the
		// password.
		user.setText("");
		login.findViewById(R.id.login).performClick();
		assertEquals("请输入用户名!", ShadowToast.getTextOfLatestToast());
		assertTrue(user.hasFocus());
		// Neither refused tap may start another activity.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void unreachableServerShowsErrorOrOffersOfflineLoginWithOfflineData() throws Exception {
		// External storage is marked mounted so offline files can be written and read.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The server is started only to obtain a real entry string and is then stopped so the
		// login cannot connect; nulling the field keeps tearDown from stopping it again.
		String entry = standIn();
		server.stop();
		server = null;
		// the page is shown with auto-login on, so it logs in at once; logging out later turns it off
		AppDriver.app().getSharedPreferences(ReportProperty.SETTING_INFOS, 0).edit().putInt("auto_login", 0).commit();
		LoginActivity login = AppDriver.openLogin(entry);
		AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// With no offline data written yet, the failed login only shows the server-error toast.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("请检查后台服务器"));
		AppDriver.app().getSharedPreferences(ReportProperty.SETTING_INFOS, 0).edit().putInt("auto_login", 1).commit();

		OffLineManager.offLine_writeTxt2SDCard("{\"homeReportId\":\"\",\"reports\":[{\"resid\":\"kept\",\"resname\":\"离线报表\",\"restype\":\"1\"}]}",
				"mobiledir.txt", entry.split("#")[2]);
		login.findViewById(R.id.login).performClick();
		// Now that offline data exists, the failed login offers an offline login; accepting it
		// sets the net state to offline and starts the main frame, which lists the report from the
		// written directory.
		AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("服务器访问失败，是否离线登录?", shadowOf(offer).getMessage());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(ReportProperty.NET_OFFLINE, ReportProperty.getInstance().getNetState());
		// Robolectric records the started intent without launching it, so the main frame is built
		// from that intent by hand.
		RootActivityGroup main = Robolectric.buildActivity(RootActivityGroup.class, shadowOf(login).getNextStartedActivity()).setup().get();
		AppDriver.waitFor(() -> AppDriver.findText(AppDriver.root(main), "离线报表") != null);
	}

	@Test
	public void afterOnlineLoginTheNextStartLogsInByItself() throws Exception {
		// A successful online login stores what the next start needs: a new LoginActivity then
		// starts RootActivityGroup by itself, and the host is still the server's base URL.
		AppDriver.login(AppDriver.openLogin(standIn()), "root", "1");
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AppDriver.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(RootActivityGroup.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertEquals(server.getBaseUrl(), ReportProperty.getInstance().getHost());
	}

	@Test
	public void serversAddedEditedAndDeletedSurviveRestart() {
		LoginActivity login = AppDriver.openLogin(AppDriver.DEMO);
		Intent toList = openServerList(login);
		showIp list = Robolectric.buildActivity(showIp.class, toList).setup().get();
		list.findViewById(R.id.add_ip_view).performClick();
		addServer("", "");
		// An empty alias is refused with the name prompt while the add panel stays open for the
		// next try.
		assertEquals("请输入服务器名称", ShadowToast.getTextOfLatestToast());
		addServer("A", "a.example:8080");
		list.findViewById(R.id.add_ip_view).performClick();
		addServer("B", "http://b.example");
		list.findViewById(R.id.add_ip_view).performClick();
		addServer("B", "b.example");
		assertEquals("服务器地址重复", ShadowToast.getTextOfLatestToast());
		// Closes the add panel that the refused duplicate left open.
		panel().findViewById(R.id.add_back_ip_list).performClick();

		// Row 0 is the demo entry and rows 1 and 2 are the added servers; row 1 is edited and row
		// 2 deleted, leaving the demo entry and the edited one with its prefixed address.
		editServer(list, 1, "B2", "b2.example");
		panel().findViewById(R.id.ip_update).performClick();
		editServer(list, 2, "A", "a.example:8080");
		panel().findViewById(R.id.ip_delete).performClick();
		assertEquals(Arrays.asList(AppDriver.DEMO, "#B2#http://b2.example"), list.list);

		// A new showIp built from the same intent reads the same list, so the changes were
		// persisted and not only held in memory.
		showIp restarted = Robolectric.buildActivity(showIp.class, toList).setup().get();
		assertEquals(Arrays.asList(AppDriver.DEMO, "#B2#http://b2.example"), restarted.list);
	}

	@Test
	public void chosenServerIsShownOnLoginPageAndLoggedInto() throws Exception {
		LoginActivity login = AppDriver.openLogin(standIn());
		Intent toList = openServerList(login);
		showIp list = Robolectric.buildActivity(showIp.class, toList).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.ip_list);
		// Tapping row 0 finishes the list with a result intent; receiveResult hands it to the
		// login page as if the list had returned, which updates both labels, and the next login
		// uses that host.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		assertTrue(list.isFinishing());
		shadowOf(login).receiveResult(toList, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertEquals("当前服务器:本地demo", ((TextView) login.findViewById(R.id.address_alias)).getText().toString());
		assertEquals("http://localhost", ((TextView) login.findViewById(R.id.address_name)).getText().toString());
		AppDriver.login(login, "root", "1");
		assertEquals("http://localhost", ReportProperty.getInstance().getHost());
	}

	@Test
	public void scannedCodeFillsAddAndEditFields() throws Exception {
		// Both panels are reached from a server list opened on the demo login page.
		showIp list = Robolectric.buildActivity(showIp.class, openServerList(AppDriver.openLogin(AppDriver.DEMO))).setup().get();
		list.findViewById(R.id.add_ip_view).performClick();
		// a code that names no server leaves the fields as they are
		scan(list, R.id.add_ip_sweep, "http://plain.example");
		assertEquals("", ((EditText) panel().findViewById(R.id.add_alias)).getText().toString());
		scan(list, R.id.add_ip_sweep, "#scanned#http://scan.example:8080");
		assertEquals("scanned", ((EditText) panel().findViewById(R.id.add_alias)).getText().toString());
		assertEquals("scan.example:8080", ((EditText) panel().findViewById(R.id.add_name)).getText().toString());
		// Saves the scanned server so that row 1 exists for the edit panel below.
		panel().findViewById(R.id.ip_add).performClick();

		// A blank alias makes editServer open the edit panel without typing, so only the scan
		// fills its fields.
		editServer(list, 1, "", "");
		scan(list, R.id.edit_ip_sweep, "#again#http://again.example");
		assertEquals("again", ((EditText) panel().findViewById(R.id.edit_alias)).getText().toString());
		assertEquals("again.example", ((EditText) panel().findViewById(R.id.edit_name)).getText().toString());
	}

	@Test
	public void newVersionAtLoginPageDownloadsWithProgressAndHandsToInstaller() throws Exception {
		// the package manager reads the download as this app's package, signed as the app is
		Signature signer = new Signature("0102");
		android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// The installed package gets the same signature as the archive info, so the download and
		// the installed app carry the same package name and signer.
		shadowOf(pm).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[] { signer };
		PackageInfo archive = new PackageInfo();
		archive.packageName = RuntimeEnvironment.getApplication().getPackageName();
		archive.signatures = new Signature[] { signer };
		// The update is saved under Config.UPDATE_SAVENAME in external storage, and the archive
		// info is registered for exactly that path.
		File apk = new File(Environment.getExternalStorageDirectory(), Config.UPDATE_SAVENAME);
		shadowOf(pm).setPackageArchiveInfo(apk.getPath(), archive);

		AlertDialog prompt = updateOfferedAtLogin();
		assertEquals("升级提示", shadowOf(prompt).getTitle());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the tap's queued work so the progress dialog exists before
		// it is fetched as the latest dialog.
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The installer is started from the application context, so the test watches the
		// application's started activities, not the login page's.
		AppDriver.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

		Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(Uri.fromFile(apk), installer.getData());
		// The saved file must equal the file the local server serves, and the progress dialog's
		// maximum and final progress must both equal its length, so progress is counted in bytes.
		byte[] served = Files.readAllBytes(new File("stubs/server/data/update/report-viewer.apk").toPath());
		assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
		assertEquals(served.length, progress.getMax());
		assertEquals(served.length, progress.getProgress());
	}

	@Test
	public void failedDownloadClosesItsProgress() throws Exception {
		AlertDialog prompt = updateOfferedAtLogin();
		// Stopping the server after the prompt has appeared makes the download itself fail.
		server.stop();
		server = null;
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// String.valueOf turns a missing toast into "null", so startsWith does not throw while
		// polling.
		AppDriver.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("下载安装文件失败"));
		// The failed download must have dismissed its progress dialog.
		assertFalse(progress.isShowing());
	}

	/** Opens the login page with the server offering a newer version, and returns its prompt. */
	private AlertDialog updateOfferedAtLogin() throws Exception {
		// The download target needs mounted storage, and Config.CHECK_URL is pointed at the
		// server's version file; tearDown restores it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = AppDriver.startServer();
		Config.CHECK_URL = server.getBaseUrl() + "/update/version.json";
		AppDriver.openLogin(AppDriver.DEMO);
		// The version check finishes after the page opens, so the test polls for the prompt.
		AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "land")
	public void aboutButtonShowsAboutDialog() {
		LoginActivity login = AppDriver.openLogin(AppDriver.DEMO);
		login.findViewById(R.id.about_button).performClick();
		ShadowAlertDialog about = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(login.getString(R.string.gez_about_title), about.getTitle());
		assertEquals(login.getString(R.string.gez_about_message), about.getMessage());
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "xlarge")
	public void visitWebsiteOpensVendorPageInBrowser() {
		LoginActivity login = AppDriver.openLogin(AppDriver.DEMO);
		login.findViewById(R.id.visit_website).performClick();
		Intent browse = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://www.appvendor.example/appdownload", browse.getDataString());
	}

	@Test
	public void optionsMenuOpensServerListAndExits() {
		LoginActivity login = AppDriver.openLogin(AppDriver.DEMO);
		// Menu items are clicked by id: item 1 starts the server list and item 2 finishes the
		// login page.
		shadowOf(login).clickMenuItem(1);
		assertEquals(showIp.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		shadowOf(login).clickMenuItem(2);
		assertTrue(login.isFinishing());
	}

	@Test
	public void backExitsFromGuideAndLoginPage() {
		LoginActivity guide = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Back must finish the activity both while the guide pager is shown and on the login page.
		guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(guide.isFinishing());
		LoginActivity login = AppDriver.openLogin(AppDriver.DEMO);
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(login.isFinishing());
	}

	@Test
	public void crashIsWrittenToCrashLog() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The current security manager is saved and put back in finally so later tests run without
		// this one.
		SecurityManager before = System.getSecurityManager();
		// the handler ends the process after writing; the JVM running the tests stays
		System.setSecurityManager(new SecurityManager() {
			// Every permission check passes so that installing and later restoring the manager is
			// allowed; only checkExit refuses.
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// The uncaught exception handler runs on the dying thread before it ends, so join
			// returns only after the handler has written its log.
			Thread crashing = new Thread(() -> {
				throw new IllegalStateException("crashed on purpose");
			});
			crashing.start();
			crashing.join();
		} finally {
			System.setSecurityManager(before);
		}
		// Exactly one log file must exist in the crash folder under external storage, holding the
		// exception and its message, and the app must have killed its own process.
		File[] logs = new File(Environment.getExternalStorageDirectory(), "gezOffLine/offLine/rqcrash").listFiles();
		assertEquals(1, logs.length);
		assertTrue(new String(Files.readAllBytes(logs[0].toPath()), UTF_8).contains("IllegalStateException: crashed on purpose"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/**
	 * Starts the local server, keeps it in the field for tearDown, and returns an entry string
	 * naming its base URL.
	 */
	private String standIn() throws Exception {
		server = AppDriver.startServer();
		return "#stand-in#" + server.getBaseUrl();
	}

	/**
	 * The intent is returned because tests reuse it both to build showIp and as the request intent
	 * when a result is handed back to the login page.
	 */
	private static Intent openServerList(LoginActivity login) {
		login.findViewById(R.id.set_host_server).performClick();
		return shadowOf(login).getNextStartedActivity();
	}

	/** The add or edit panel the server list shows last. */
	private static View panel() {
		// The add and edit panels are popup windows, so the content view of the latest popup is
		// searched.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Fills the add panel and taps its add button. */
	private static void addServer(String alias, String address) {
		((EditText) panel().findViewById(R.id.add_alias)).setText(alias);
		((EditText) panel().findViewById(R.id.add_name)).setText(address);
		panel().findViewById(R.id.ip_add).performClick();
	}

	/**
	 * Builds a fresh row view from the adapter and taps its edit button; a blank alias leaves the
	 * edit panel's fields as they are.
	 */
	private static void editServer(showIp list, int row, String alias, String address) {
		ListView rows = (ListView) list.findViewById(R.id.ip_list);
		rows.getAdapter().getView(row, null, rows).findViewById(R.id.ip_edit).performClick();
		if (!alias.isEmpty()) {
			((EditText) panel().findViewById(R.id.edit_alias)).setText(alias);
			((EditText) panel().findViewById(R.id.edit_name)).setText(address);
		}
	}

	/** Taps the scan button, shows the scanner a camera frame holding the code and hands its result back. */
	private static void scan(showIp list, int sweepButton, String code) throws Exception {
		panel().findViewById(sweepButton).performClick();
		Intent toScanner = shadowOf(list).getNextStartedActivity();
		// Camera permission is granted before the scanner is built so it may open the camera.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		MipcaActivityCapture scanner = Robolectric.buildActivity(MipcaActivityCapture.class, toScanner).setup().get();
		// No real surface is created under Robolectric, so surfaceCreated is called by hand to
		// start the preview.
		scanner.surfaceCreated(((SurfaceView) scanner.findViewById(R.id.preview_view)).getHolder());
		int size = 240;
		// The 200 by 200 matrix is drawn at offset 20 inside a 240 by 240 frame, leaving a
		// 20-pixel white margin; the frame has 240*240*3/2 = 86400 bytes in a YUV 4:2:0 layout,
		// and only the first 57600 luminance bytes are set, dark to 0 and light to 255.
		BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 200, 200);
		byte[] frame = new byte[size * size * 3 / 2];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				boolean dark = x >= 20 && y >= 20 && x < 220 && y < 220 && matrix.get(x - 20, y - 20);
				frame[y * size + x] = (byte) (dark ? 0 : 255);
			}
		}
		// The scanner's camera is read by reflection, and its preview size is set to the frame
		// size before the frame is fed to the preview callback.
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(size, size);
		camera.setParameters(parameters);
		shadowOf(camera).invokePreviewCallback(frame);
		// Decoding runs on the decode thread and its result is posted to the main thread, so the
		// two loopers are idled in that order before the scanner's result is passed to the list.
		HandlerThread decodeThread = ReflectionHelpers.getField(scanner, "decodeThread");
		shadowOf(decodeThread.getLooper()).idle();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(list).receiveResult(toScanner, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
	}
}

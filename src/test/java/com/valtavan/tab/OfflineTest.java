/*
 * Robolectric tests for offline storage: they log in online against a local ReportServer, choose
 * and download reports through the offline panel, and check the files kept in that host's offline
 * folder. The host string is both the URL in the login entry and the key OffLineManager uses for
 * the folder, so kept() and the OffLineManager calls look where the app writes. setUp starts the
 * server and tearDown stops it, while loginOffline stops it mid-test and resets the driver to
 * simulate a new start without a server.
 */
package com.valtavan.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrotor.mobile.service.ReportProperty;
import com.valtavan.mobile.report.ImageReport;
import com.valtavan.mobile.report.OffLineManager;
import com.valtavan.mobile.report.SpecialPicView;
import com.valtavan.server.ReportServer;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Offline mode: the offline panel of the side menu, auto-save, and logging in offline with the kept data. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfflineTest {

	private ReportServer server;
	private String entry;
	private String host;

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		// allOffLineRes is static, so without this clear its entries from an earlier test would
		// carry into this one.
		RootActivityGroup.allOffLineRes.clear();
		// Offline files live in external storage, which must be marked mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = AppDriver.startServer();
		// The /reportmis path is part of the host, so it is part of every report URL and of the
		// offline folder key.
		host = server.getBaseUrl() + "/reportmis";
		entry = "#server#" + host;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void autoSaveKeepsEachReportViewedOnline() throws Exception {
		RootActivityGroup main = AppDriver.loginToMain(entry, "root", "1");
		// The switch's first child shows an empty circle when off and a filled one when on; one
		// tap turns auto-save on and ReportProperty reports 1.
		View autoSave = panel(main).findViewById(R.id.switch_but);
		TextView switchIcon = (TextView) ((ViewGroup) autoSave).getChildAt(0);
		assertEquals("○", switchIcon.getText().toString());
		autoSave.performClick();
		assertEquals("●", switchIcon.getText().toString());
		assertEquals(1, ReportProperty.getInstance().getAutoSave());

		// With auto-save on, viewing and submitting a query report online keeps its files without
		// a manual download; the test waits for the image, then checks the query and page files.
		Activity report = openReport(main, "服务器报表", "城市销售查询");
		submit(report);
		AppDriver.waitFor(() -> kept().contains("product.png"));
		assertTrue(kept().toString(), kept().containsAll(Arrays.asList("city_query.txt", "city_-1302053220_1.txt")));
	}

	@Test
	public void selectionTreeSelectsAllAndCountsTheReports() {
		View panel = panel(AppDriver.loginToMain(entry, "root", "1"));
		View tree = tree(panel);
		expand(tree, "资源中心");
		expand(tree, "服务器报表");
		AppDriver.findText(tree, "城市销售查询").performClick();
		// The confirm button's label carries the count of chosen reports.
		assertNotNull(AppDriver.findText(tree, "确定(1)"));
		// the folder's reports count once, the one already chosen included
		AppDriver.findText(tree, "服务器报表").performClick();
		assertNotNull(AppDriver.findText(tree, "确定(6)"));
		((View) AppDriver.findText(tree, "全选").getParent()).performClick();
		// Select-all chooses every report in the tree, eleven, and confirming writes that count
		// into the panel's choose button.
		AppDriver.findText(tree, "确定(11)").performClick();
		assertEquals("(11) ", text(panel, R.id.setDownloadItemButton));
	}

	@Test
	public void manualDownloadKeepsTheChosenReportsWithPagesQueriesImagesAndCharts() throws Exception {
		RootActivityGroup main = AppDriver.loginToMain(entry, "root", "1");
		View panel = panel(main);
		chooseAll(panel);
		download(panel);
		ProgressBar progress = (ProgressBar) panel.findViewById(R.id.offlinepb);
		// The progress bar's maximum is the number of chosen reports, and the bar is hidden once
		// the download ends.
		assertEquals(11, progress.getMax());
		assertEquals(View.GONE, progress.getVisibility());
		// The manual button shows the download time as two digits, a dash, two digits, then hours
		// and minutes.
		String time = text(panel, R.id.setManuallyButton);
		assertTrue(time, time.matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertTrue(kept().toString(), kept().containsAll(Arrays.asList("mobiledir.txt", "sales.txt", "sales_2.txt", "product.png",
				"region_query.txt", "region_-549791640_1.txt", "city_query.txt", "city_-1302053220_1.txt", "order_entry.txt",
				"chart.txt", "Column2D.swf", "FusionCharts.js")));
		// OfflineSelected.txt records the chosen ids joined by semicolons and the same time string
		// the button shows.
		JSONObject selected = new JSONObject(OffLineManager.offLine_readTxtFromSDCard(host, "OfflineSelected.txt"));
		assertEquals(11, selected.getString("resId").split(";").length);
		assertEquals(time, selected.getString("time"));

		// A fresh online login reads that record back into both buttons.
		View again = panel(AppDriver.loginToMain(entry, "root", "1"));
		assertEquals("已选11", text(again, R.id.setDownloadItemButton));
		assertEquals(time, text(again, R.id.setManuallyButton));
	}

	@Test
	public void clearLocalDataKeepsTheDirectoryAndALaterDownloadStillWorks() {
		RootActivityGroup main = AppDriver.loginToMain(entry, "root", "1");
		View panel = panel(main);
		chooseAll(panel);
		download(panel);
		// Clearing asks for confirmation; afterwards only the directory file mobiledir.txt is left
		// and the time label is blank.
		panel.findViewById(R.id.clearLocalDataButton).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认清空本地数据?", shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
		assertEquals("本地数据已清除", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("mobiledir.txt"), kept());
		assertEquals("", text(panel, R.id.setManuallyButton));

		// A second download into the cleared folder must still write pages, queries and the
		// selection record.
		download(panel);
		assertTrue(kept().toString(), kept().containsAll(Arrays.asList("sales.txt", "region_query.txt", "OfflineSelected.txt")));
	}

	@Test
	public void offlineLoginShowsTheKeptDirectoryAndOpensAKeptQueryReport() throws Exception {
		// Keeps only the city query report of the server folder.
		downloadOne("root", "1", "服务器报表", "城市销售查询");
		// a mark from an earlier offline login of this run, whose data has been cleared since
		RootActivityGroup.allOffLineRes.add("chart.txt");

		RootActivityGroup main = loginOffline();
		assertEquals(View.VISIBLE, main.findViewById(R.id.gez_offline_flag).getVisibility());
		AppDriver.tapEntry(AppDriver.directory(main), "服务器报表");
		// Offline, kept reports are drawn in the darker grey 0xFF666666 and others in the lighter
		// 0xFFCCCCCC; the stale chart mark does not make that report look kept, and tapping it
		// starts nothing.
		assertEquals(0xFF666666, nameColor(main, "城市销售查询"));
		assertEquals(0xFFCCCCCC, nameColor(main, "月度销售图表"));
		AppDriver.tapEntry(AppDriver.directory(main), "月度销售图表");
		assertNull(shadowOf(main).getNextStartedActivity());

		// Submitting the kept query report offline shows rows from the kept files and the picture
		// in the SpecialPicView's first child.
		Activity report = openReport(main, "城市销售查询");
		submit(report);
		AppDriver.waitFor(() -> AppDriver.findText(AppDriver.root(report), "杭州") != null);
		ImageView picture = (ImageView) ReportViewTest.find(AppDriver.root(report), SpecialPicView.class).getChildAt(0);
		AppDriver.waitFor(() -> shows(picture));
	}

	@Test
	public void offlineHomeReportShowsItsKeptPagesAndImage() throws Exception {
		downloadOne("demo", "demo", "演示报表", "销售报表");

		RootActivityGroup main = loginOffline();
		// The main frame opens on a home report of two pages built from the kept files, with the
		// kept image.
		AppDriver.waitFor(() -> "1/2".equals(text(AppDriver.root(main), R.id.gez_report_page)));
		Activity home = AppDriver.child(main, "homeReport");
		assertNotNull(AppDriver.findText(AppDriver.root(home), "华东"));
		ImageReport image = ReportViewTest.find(AppDriver.root(home), ImageReport.class);
		AppDriver.waitFor(() -> shows(image));
		// Tapping the page label opens a popup of page numbers; choosing 2 must change both the
		// label and the report's rows.
		main.findViewById(R.id.gez_report_page).performClick();
		AppDriver.findText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "2").performClick();
		AppDriver.waitFor(() -> "2/2".equals(text(AppDriver.root(main), R.id.gez_report_page))
				&& AppDriver.findText(AppDriver.root(home), "华西") != null);
	}

	@Test
	public void nothingKeptYetAndAFailedChartDownloadLeaveNoFiles() throws Exception {
		// the host's folder does not exist yet
		assertEquals(1, OffLineManager.offLine_calcPageCount(host, "sales"));
		assertNull(OffLineManager.offLine_readImage(host + "/images/product.png", host));
		// the server goes away while the chart file is fetched: a later download tries again
		new File(OffLineManager.offLine_calcTxtDir(host)).mkdirs();
		// The empty folder is made first so that any file the failed chart fetch left behind would
		// show; kept() must return an empty list.
		server.stop();
		OffLineManager.offLine_downloadFcData(AppDriver.app(), host, "Column2D.swf");
		assertEquals(Arrays.asList(), kept());
	}

	// ------------------------------------------------------------------ helpers

	/** Logs in online as that user and downloads one report of a folder through the offline panel. */
	private void downloadOne(String user, String password, String folder, String name) {
		View panel = panel(AppDriver.loginToMain(entry, user, password));
		View tree = tree(panel);
		expand(tree, "资源中心");
		expand(tree, folder);
		AppDriver.findText(tree, name).performClick();
		AppDriver.findText(tree, "确定(1)").performClick();
		download(panel);
	}

	/** Opens the offline panel from the side menu. */
	private static View panel(RootActivityGroup main) {
		// The offline item sits in the side menu, which must be opened first; the panel then
		// appears as the latest popup.
		main.findViewById(R.id.gez_directory_menu).performClick();
		main.findViewById(R.id.meun_offline).performClick();
		AppDriver.settle();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static View tree(View panel) {
		// The choose button opens the selection tree as a further popup over the panel.
		panel.findViewById(R.id.setDownloadItemButton).performClick();
		AppDriver.settle();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Taps the expand icon at the end of a tree row. */
	private static void expand(View tree, String node) {
		ViewGroup row = (ViewGroup) AppDriver.findText(tree, node).getParent();
		// Child 2 of the row holding the label is the expand icon.
		row.getChildAt(2).performClick();
	}

	private static void chooseAll(View panel) {
		View tree = tree(panel);
		((View) AppDriver.findText(tree, "全选").getParent()).performClick();
		// Eleven is the total after select-all, so this lookup fails if the tree holds a different
		// number of reports.
		AppDriver.findText(tree, "确定(11)").performClick();
	}

	private static void download(View panel) {
		panel.findViewById(R.id.setManuallyButton).performClick();
		// The start toast appears at once on the tap; completion is signalled by a second toast,
		// which is polled for.
		assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
		AppDriver.waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The files kept in the host's offline folder. */
	private List<String> kept() {
		// File.list returns null when the folder does not exist, which is mapped to an empty list.
		String[] files = new File(OffLineManager.offLine_calcTxtDir(host)).list();
		return files == null ? Arrays.asList() : Arrays.asList(files);
	}

	/** Stops the server and starts the app again: it logs in by itself, offline. */
	private RootActivityGroup loginOffline() throws Exception {
		// With the server stopped and the driver reset, the login page opened with the same entry
		// logs in by itself and falls back to offline, which the net-state check confirms.
		server.stop();
		AppDriver.reset();
		LoginActivity login = AppDriver.openLogin(entry);
		AppDriver.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(ReportProperty.NET_OFFLINE, ReportProperty.getInstance().getNetState());
		RootActivityGroup main = Robolectric.buildActivity(RootActivityGroup.class, shadowOf(login).getNextStartedActivity()).setup().get();
		AppDriver.settle();
		return main;
	}

	/** Opens the entries in the directory and shows the report screen. */
	private static Activity openReport(RootActivityGroup main, String... entries) {
		// Waits for the filter screen's label so the report is ready for submit.
		Activity report = AppDriver.openEntry(main, entries).get();
		AppDriver.waitFor(() -> AppDriver.findText(AppDriver.root(report), "查询过滤") != null);
		return report;
	}

	private static void submit(Activity report) {
		// Taps the filter button and lets pending work finish.
		AppDriver.findText(AppDriver.root(report), "过滤").performClick();
		AppDriver.settle();
	}

	private static int nameColor(RootActivityGroup main, String name) {
		return ((TextView) AppDriver.findText(AppDriver.root(main), name)).getCurrentTextColor();
	}

	private static boolean shows(ImageView image) {
		// An image counts as shown only when its drawable is a BitmapDrawable holding a bitmap.
		return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}

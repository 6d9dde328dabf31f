/*
 * Runs input reports end to end against the demo directory or a local ReportServer. A report is
 * opened by tapping directory entries, and its cells are reached through the latest report's input
 * engine. Cells are edited by typing, popups, wheels, trees and image results, and the outcome is
 * read back from cell text, real values, toasts and started intents. Each test resets AppDriver,
 * marks external storage mounted and replaces the auto-uploader singleton; a server started by
 * serverEntry is stopped in tearDown. The helpers are static, and InputMapTest imports them.
 */
package com.valtavan.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ixrotor.mobile.inputreport.report.NormalInputReport;
import com.ixrotor.mobile.service.ReportProperty;
import com.ixrotor.mobile.ui.wheelview.WheelView;
import com.valtavan.mobile.offlineinput.InputDataAutoUploader;
import com.valtavan.server.ReportServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Input reports as a user runs them: opened from the directory (built-in demo or the stand-in
 * server), their cells edited in each edit style, checked, computed and submitted, row blocks
 * edited through their child report, failed submits kept and sent later, v4 parameter forms.
 */
@RunWith(RobolectricTestRunner.class)
public class InputReportTest {

	/**
	 * Set by serverEntry, and reassigned when a test restarts the server on its old port.
	 */
	ReportServer server;

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		// Set before any report opens, so code that checks the storage state sees it mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the uploader is a process-wide singleton: a fresh one, as after a start
		Constructor<InputDataAutoUploader> c = InputDataAutoUploader.class.getDeclaredConstructor();
		c.setAccessible(true);
		Field inst = InputDataAutoUploader.class.getDeclaredField("_inst");
		inst.setAccessible(true);
		// The private no-argument constructor builds the new instance, and the static field takes
		// it with a null receiver, replacing whatever an earlier test left there.
		inst.set(null, c.newInstance());
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	// ------------------------------------------------------------------ opening and edit styles

	@Test
	public void orderEntryOpensFromDemoDirectory() {
		Activity report = openReport(AppDriver.loginToMain(AppDriver.DEMO, "root", "1"), "演示报表", "订单录入");
		View root = AppDriver.root(report);
		for (String text : new String[] { "订单录入", "客户", "华信商贸", "数量", "金额", "20", "螺栓", "提交" }) {
			// The text doubles as the failure message, so a failing run names the missing label.
			assertNotNull(text, AppDriver.findText(root, text));
		}
	}

	@Test
	public void typedTextNumberAndPasswordAreSubmittedAndComeBack() throws Exception {
		RootActivityGroup main = AppDriver.loginToMain(serverEntry(), "root", "1");
		Activity report = openReport(main, "演示报表", "订单录入");
		type("B1", "远洋物流");
		type("B2", "4");
		// B8 is the password cell, whose masking transformation is checked right after.
		type("B8", "8888");
		assertTrue(cell("B8").getEditText().getTransformationMethod() instanceof PasswordTransformationMethod);
		submit(report);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		// The directory still sits in the folder, so the report name alone reopens it, now showing
		// the submitted values.
		openReport(main, "订单录入");
		assertEquals("远洋物流", cell("B1").getText().toString());
		// For the number and password cells, the stored value is compared rather than the text.
		assertEquals("4", cell("B2").getRealValue());
		assertEquals("8888", cell("B8").getRealValue());
	}

	@Test
	public void shortListPicksInlineAndAmountFollows() {
		openReport(AppDriver.loginToMain(AppDriver.DEMO, "root", "1"), "演示报表", "订单录入");
		cell("B3").performClick();
		// Short lists pick inside the popup: the cell shows "大号" while its real value is "25", and
		// B4 changes to "50" from that pick alone.
		clickInPopup("大号");
		assertEquals("大号", cell("B3").getText().toString());
		assertEquals("25", cell("B3").getRealValue());
		assertEquals("50", cell("B4").getText().toString());
	}

	@Test
	public void longListOpensListPicker() throws Exception {
		openReport(AppDriver.loginToMain(serverEntry(), "root", "1"), "服务器报表", "客户拜访登记");
		cell("B4").performClick();
		AppDriver.settle();
		// The shown name "齿轮" is stored as "P07".
		clickInPopup("齿轮");
		assertEquals("齿轮", cell("B4").getText().toString());
		assertEquals("P07", cell("B4").getRealValue());
	}

	@Test
	public void asyncListLoadsItsOptionsFromTheServer() throws Exception {
		openReport(AppDriver.loginToMain(serverEntry(), "root", "1"), "服务器报表", "客户拜访登记");
		cell("B3").performClick();
		// The options load from the server, so the popup is settled before "杭州" is picked; its
		// stored value is "HZ".
		AppDriver.settle();
		clickInPopup("杭州");
		assertEquals("杭州", cell("B3").getText().toString());
		assertEquals("HZ", cell("B3").getRealValue());
	}

	@Test
	public void onOffSwitchToggles() {
		openReport(AppDriver.loginToMain(AppDriver.DEMO, "root", "1"), "演示报表", "订单录入");
		// Tapping the shown "否" flips the switch to "是", stored as "1".
		AppDriver.findText(cell("B5"), "否").performClick();
		assertNotNull(AppDriver.findText(cell("B5"), "是"));
		assertEquals("1", cell("B5").getBooleanVal());
	}

	@Test
	public void dateAndTimeWheelsSetTheCell() throws Exception {
		openReport(AppDriver.loginToMain(serverEntry(), "root", "1"), "服务器报表", "客户拜访登记");
		cell("B8").performClick();
		// Index 19 on the third wheel gives day 20, so the cell reads "2024-05-20".
		wheels().get(2).setCurrentItem(19);
		clickInPopup("完成");
		assertEquals("2024-05-20", cell("B8").getText().toString());

		// the wheels open at the time the cell holds
		assertEquals("09:30:00", cell("B10").getRealValue());
		// Opening and confirming at once, with no wheel turned, is what checks the starting
		// position.
		cell("B10").performClick();
		clickInPopup("完成");
		assertEquals("09:30:00", cell("B10").getRealValue());
		cell("B10").performClick();
		List<WheelView> time = wheels();
		// Indexes 10, 15 and 0 on the first three wheels give "10:15:00".
		time.get(0).setCurrentItem(10);
		time.get(1).setCurrentItem(15);
		time.get(2).setCurrentItem(0);
		clickInPopup("完成");
		assertEquals("10:15:00", cell("B10").getRealValue());
	}

	@Test
	public void treePicksALeaf() {
		openReport(AppDriver.loginToMain(AppDriver.DEMO, "root", "1"), "演示报表", "订单录入");
		cell("B7").performClick();
		AppDriver.settle();
		// The tree opens level by level, "全部" and then "华东", before the leaf "杭州" can be picked.
		expand("全部");
		expand("华东");
		clickInPopup("杭州");
		assertEquals("杭州", cell("B7").getText().toString());
		assertEquals("HZ", cell("B7").getRealValue());
	}

	@Test
	public void photoComesFromCameraOrGallery() throws Exception {
		Activity report = openReport(AppDriver.loginToMain(AppDriver.DEMO, "root", "1"), "演示报表", "订单录入");
		cell("B9").performClick();
		clickInPopup("拍照");
		Intent camera = shadowOf(report).getNextStartedActivity();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		Bitmap shot = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		// The camera result carries the bitmap in the "data" extra, and the cell must show that
		// same instance as its background.
		shadowOf(report).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
		assertEquals(shot, ((BitmapDrawable) cell("B9").getBackgroundDrawable()).getBitmap());

		cell("B9").performClick();
		clickInPopup("从相册选择");
		Intent gallery = shadowOf(report).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		File png = File.createTempFile("site", ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The gallery result is a file URI to a 30×30 PNG, after which the cell's bitmap must
		// differ from the camera shot.
		shadowOf(report).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		assertTrue(((BitmapDrawable) cell("B9").getBackgroundDrawable()).getBitmap() != shot);
	}

	// ------------------------------------------------------------------ formulas and checks

	@Test
	public void formulaRecomputesAndKeepsB1ApartFromB11() throws Exception {
		openReport(AppDriver.loginToMain(serverEntry(), "root", "1"), "服务器报表", "客户拜访登记");
		// 金额 = B1*B11 = 单价 5 × 数量 3
		assertEquals("15", cell("B12").getText().toString());
		// 5 × 4 = 20 once the quantity changes and focus leaves the cell.
		type("B11", "4");
		assertEquals("20", cell("B12").getText().toString());
	}

	@Test
	public void checkShowsItsMessageOnAWrongValue() {
		openReport(AppDriver.loginToMain(AppDriver.DEMO, "root", "1"), "演示报表", "订单录入");
		type("B2", "-3");
		// The message is prefixed with the cell name, and the cell gets a coloured background.
		assertEquals("B2:数量不能为负数", ShadowToast.getTextOfLatestToast());
		assertEquals(0x99FF0000, ((android.graphics.drawable.ColorDrawable) cell("B2").getBackground()).getColor());
	}

	@Test
	public void dataTypeIsCheckedOnSubmit() throws Exception {
		RootActivityGroup main = AppDriver.loginToMain(serverEntry(), "root", "1");
		Activity report = openReport(main, "演示报表", "订单录入");
		// setText without the focus moves of type(), so the wrong value is only caught on submit,
		// whose toast carries no "B2:" prefix.
		cell("B2").getEditText().setText("两个");
		report.findViewById(R.id.gez_report_submit).performClick();
		AppDriver.settle();
		assertEquals("数量不能为负数", ShadowToast.getTextOfLatestToast());
		openReport(main, "订单录入");
		// Reopening shows the stored "2", so the rejected text was not submitted.
		assertEquals("2", cell("B2").getRealValue());
	}

	// ------------------------------------------------------------------ submit

	@Test
	public void demoSubmitIsNotSupported() {
		Activity report = openReport(AppDriver.loginToMain(AppDriver.DEMO, "root", "1"), "演示报表", "订单录入");
		report.findViewById(R.id.gez_report_submit).performClick();
		// The toast is read at once, with no waiting.
		assertEquals("内置demo暂不支持填报", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void redirectAnswerOpensTheNamedReport() throws Exception {
		// the visit form has a date check and a two-state switch, both on the submit path
		Activity report = openReport(AppDriver.loginToMain(serverEntry(), "root", "1"), "服务器报表", "客户拜访登记");
		submit(report);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// The server's answer to the submit starts ReportActivity and passes the target report in
		// forwardMsg as JSON with reportId "sales".
		Intent next = shadowOf(report).getNextStartedActivity();
		assertEquals(ReportActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getStringExtra("forwardMsg").contains("\"reportId\":\"sales\""));
	}

	@Test
	public void redirectAnswerToTheResourceCenterOpensTheDirectory() throws Exception {
		Activity report = openReport(AppDriver.loginToMain(serverEntry(), "root", "1"), "演示报表", "订单录入");
		submit(report);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// For the order form the answer leads to the main frame, which is shown and must come to
		// list the server folder.
		RootActivityGroup main = (RootActivityGroup) AppDriver.show(shadowOf(report).getNextStartedActivity()).get();
		AppDriver.waitFor(() -> AppDriver.findText(AppDriver.root(main), "服务器报表") != null);
	}

	@Test
	public void failedSubmitIsKeptShownAgainAndSentWhenServerIsBack() throws Exception {
		RootActivityGroup main = AppDriver.loginToMain(serverEntry(), "root", "1");
		Activity report = openReport(main, "服务器报表", "客户拜访登记");
		type("B2", "远洋物流");
		// The greedy pattern drops everything up to the last colon, so a base URL ending in
		// ":8080" gives 8080.
		int port = Integer.parseInt(server.getBaseUrl().replaceAll(".*:", ""));
		// With the server down the submit fails, and the form's data is kept on the device.
		server.stop();
		submit(report);
		assertEquals("提交失败，填报数据将在本机暂存", ShadowToast.getTextOfLatestToast());

		// A new server on the same port has the same base URL as before, and a new temporary state
		// directory starts it empty.
		server = ReportServer.start(port, new File("stubs/server/data"), new File("src/main/assets"),
				Files.createTempDirectory("report-server-state").toFile());
		main = AppDriver.loginToMain("#报表服务器#" + server.getBaseUrl() + "/mobile", "root", "1");
		// Reopening the form shows the value typed before the failed submit.
		report = openReport(main, "客户拜访登记");
		assertEquals("远洋物流", cell("B2").getText().toString());
		// the map cell keeps the cell it fills: the map opens at that cell's address
		cell("B6").performClick();
		assertEquals("人民广场", shadowOf(report).getNextStartedActivity().getStringExtra("address"));

		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有离线填报数据，是否批量提交数据?", shadowOf(ask).getMessage().toString());
		// Accepting the batch prompt uploads the kept entry; the wait ends on a toast ending in
		// "上传成功".
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("上传成功"));
		assertEquals("客户拜访登记 填报表，等1条填报数据上传成功", ShadowToast.getTextOfLatestToast());
	}

	// ------------------------------------------------------------------ v4

	@Test
	public void v4ReportShowsItsParameterFormFirstAndLaterReportsAreNotV4() throws Exception {
		RootActivityGroup main = AppDriver.loginToMain(serverEntry(), "root", "1");
		Activity report = openReport(main, "服务器报表", "分区销售(v4)");
		assertNotNull(AppDriver.findText(AppDriver.root(report), "地区"));
		// The parameter form's region cell is set before "查询" runs the query.
		cell("B1").performClick();
		clickInPopup("华东");
		AppDriver.findText(AppDriver.root(report), "查询").performClick();
		AppDriver.waitFor(() -> AppDriver.findText(AppDriver.root(report), "1,250,000") != null);
		assertNotNull(AppDriver.findText(AppDriver.root(report), "华东分区销售"));

		Activity next = openReport(main, "客户拜访登记");
		// The next report opens as a normal form, showing its "单价" label rather than a parameter
		// form.
		assertNotNull(AppDriver.findText(AppDriver.root(next), "单价"));
	}

	// ------------------------------------------------------------------ helpers

	/** The stand-in server, reached as a server with a context path (the directory keys settings by host). */
	String serverEntry() throws Exception {
		// Starts a new server on each call and records it for tearDown.
		server = AppDriver.startServer();
		return "#报表服务器#" + server.getBaseUrl() + "/mobile";
	}

	/** Taps the directory entries in turn; the last one opens its report, which is waited for. */
	static Activity openReport(RootActivityGroup main, String... entries) {
		// get() yields the started report; the wait then holds until the report engine has a
		// latest view to read cells from.
		Activity report = AppDriver.openEntry(main, entries).get();
		AppDriver.waitFor(() -> ReportProperty.getInstance().getLatestHm() != null);
		AppDriver.settle();
		return report;
	}

	/** A cell of the report on screen, by its name. */
	static NormalInputReport cell(String id) {
		// Cells are looked up in the most recently opened report, so after a second openReport
		// they belong to that report.
		return (NormalInputReport) ReportProperty.getInstance().getLatestHm().getInputEngine().getCellView(id);
	}

	/** Types into a cell and moves on to another cell, as a user does. */
	static void type(String id, String text) {
		cell(id).getEditText().requestFocus();
		cell(id).getEditText().setText(text);
		// Focus moves to B2 when B1 was typed and to B1 otherwise, so focus always leaves the
		// edited cell; type("B11", "4") ends with B1 focused.
		cell("B1".equals(id) ? "B2" : "B1").getEditText().requestFocus();
		AppDriver.settle();
	}

	static void submit(Activity report) {
		report.findViewById(R.id.gez_report_submit).performClick();
		// Both "提交成功" and "提交失败，…" begin with "提交"; String.valueOf turns a missing toast into
		// "null", so the wait keeps polling instead of throwing.
		AppDriver.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("提交"));
		AppDriver.settle();
	}

	static PopupWindow popup() {
		// Always the most recent popup, so callers read the one the last tap opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static void clickInPopup(String text) {
		View view = AppDriver.findText(popup().getContentView(), text);
		// The text doubles as the failure message when the popup lacks it.
		assertNotNull(text, view);
		view.performClick();
		AppDriver.settle();
	}

	/** Opens a tree node: the arrow in the row of that title. */
	static void expand(String title) {
		View row = AppDriver.findText(popup().getContentView(), title);
		// Climbs from the title's view through its parents until one holds the "▸" arrow; the
		// title must sit in such a row.
		while (AppDriver.findText(row, "▸") == null) {
			row = (View) row.getParent();
		}
		((View) AppDriver.findText(row, "▸").getParent()).performClick();
		AppDriver.settle();
	}

	static List<WheelView> wheels() {
		List<WheelView> found = new ArrayList<WheelView>();
		// The wheels come back in layout order, so indexes 0, 1 and 2 follow the popup's view
		// tree.
		collect(popup().getContentView(), WheelView.class, found);
		return found;
	}

	static <T> void collect(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view) && view.getVisibility() == View.VISIBLE && view.getParent() != null) {
			found.add(type.cast(view));
		}
		// Descent happens whatever the parent's visibility, depth first in child order, so matches
		// are listed in layout order; the visibility check above applies to each view alone.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}
}

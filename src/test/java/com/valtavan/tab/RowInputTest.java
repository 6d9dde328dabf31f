/*
 * Exercises the row block of the order_entry input report under Robolectric. Each test logs in as
 * root, opens the report with InputReportTest.openReport and drives it by tapping cells and
 * labelled button cells. Editing or adding a row opens the child report in the same screen, so
 * whenLoaded snapshots the latest report view and waits for another one to be drawn. Saved rows go
 * to record files on the device, listed by GeeznRowInputUtil, and are then uploaded to the server.
 * The InputReportTest instance supplies setup, teardown and the shared server field.
 */
package com.valtavan.tab;

import static com.valtavan.tab.InputReportTest.cell;
import static com.valtavan.tab.InputReportTest.openReport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.ixrotor.mobile.service.ReportProperty;
import com.ixrotor.mobile.util.Base64Util;
import com.valtavan.mobile.component.WaitPanel;
import com.valtavan.mobile.rowinput.GeeznRowInputUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Row input: the rows of order_entry's row block are added, edited and deleted through its child
 * report order_line, kept on the device, and uploaded to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class RowInputTest {

	private final InputReportTest base = new InputReportTest();
	private RootActivityGroup main;

	@Before
	public void setUp() throws Exception {
		base.setUp();
		// Each test begins on the logged-in main frame.
		main = AppDriver.loginToMain(base.serverEntry(), "root", "1");
	}

	@After
	public void tearDown() {
		base.tearDown();
	}

	@Test
	public void rowsAreEditedAndAddedThroughTheChildReport() throws Exception {
		openReport(main, "演示报表", "订单录入");
		// Tapping a row's cell replaces the parent report with the child form, filled from that
		// row.
		whenLoaded(() -> cell("A12").performClick());
		assertEquals("螺栓", cell("B1").getText().toString());
		cell("B2").getEditText().setText("7");
		View child = ReportProperty.getInstance().getLatestHm().getReportView();
		whenLoaded(() -> tap("保存明细"));
		// After saving, no WaitPanel may be left in the child's view.
		assertNull(ReportViewTest.find(child, WaitPanel.class));
		assertEquals("7", cell("B12").getText().toString());
		// a record file that was cut short is started again
		List<File> records = GeeznRowInputUtil.getAllRecordFilesById("order_entry");
		assertEquals(1, records.size());
		// Opening the stream without writing truncates the single record file to zero bytes, and
		// the next save must still work.
		new FileOutputStream(records.get(0)).close();

		whenLoaded(() -> tap("添加明细"));
		assertEquals("", cell("B1").getText().toString());
		cell("B1").getEditText().setText("垫圈");
		cell("B2").getEditText().setText("9");
		whenLoaded(() -> tap("保存明细"));
		// The new row goes below the existing rows, and the edit saved before the truncation still
		// shows in B12.
		assertEquals("垫圈", cell("A14").getText().toString());
		assertEquals("9", cell("B14").getText().toString());
		assertEquals("7", cell("B12").getText().toString());
	}

	@Test
	public void deletingARowAsksFirst() {
		Activity report = openReport(main, "演示报表", "订单录入");
		// A long click on a row's cell must ask for confirmation, naming that cell.
		cell("A13").performLongClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否删除[A13]所在行的数据?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the report is drawn again without the row
		AppDriver.waitFor(() -> AppDriver.findText(AppDriver.root(report), "螺母") == null
				&& AppDriver.findText(AppDriver.root(report), "螺栓") != null);
	}

	@Test
	public void addedRowsSurviveARestartAndAreUploaded() throws Exception {
		openReport(main, "演示报表", "订单录入");
		whenLoaded(() -> tap("添加明细"));
		cell("B1").getEditText().setText("垫圈");
		cell("B2").getEditText().setText("9");
		whenLoaded(() -> tap("保存明细"));

		// the app starts again: its memory is gone, the device's files stay
		base.setUp();
		// The next session logs in through an entry with a different label that points at the
		// server's /mobile path.
		main = AppDriver.loginToMain("#报表服务器#" + base.server.getBaseUrl() + "/mobile", "root", "1");
		Activity report = openReport(main, "演示报表", "订单录入");
		assertEquals("垫圈", cell("A14").getText().toString());
		tap("上传明细");
		AppDriver.waitFor(() -> "远程提交成功".equals(ShadowToast.getTextOfLatestToast()));

		// the device's rows are gone; the next load comes from the server, which has the row
		report.finish();
		openReport(main, "订单录入");
		assertEquals("垫圈", cell("A14").getText().toString());
	}

	@Test
	public void rowsAreEditedAndAddedRightAfterAnUpload() {
		openReport(main, "演示报表", "订单录入");
		whenLoaded(() -> cell("A12").performClick());
		cell("B2").getEditText().setText("7");
		whenLoaded(() -> tap("保存明细"));
		// Uploading straight after a save; editing and adding must then still work on the uploaded
		// rows.
		whenLoaded(() -> tap("上传明细"));
		assertEquals("远程提交成功", ShadowToast.getTextOfLatestToast());

		whenLoaded(() -> cell("A12").performClick());
		assertEquals("7", cell("B2").getText().toString());
		whenLoaded(() -> tap("保存明细"));
		whenLoaded(() -> tap("添加明细"));
		cell("B1").getEditText().setText("垫圈");
		whenLoaded(() -> tap("保存明细"));
		assertEquals("垫圈", cell("A14").getText().toString());
	}

	@Test
	public void childFormShowsTheRowAsLastLoaded() throws Exception {
		openReport(main, "演示报表", "订单录入").finish();
		// another device changes the row on the server
		String form = "action=" + Base64Util.encode("row_submit_action") + "&username=" + Base64Util.encode("root")
				+ "&password=" + Base64Util.encode("1") + "&data="
				+ URLEncoder.encode("[{\"id\":\"order_entry\",\"update\":[{\"product\":\"螺栓\",\"amount\":\"8\"}]}]", "UTF-8");
		HttpURLConnection post = (HttpURLConnection) new URL(base.server.getBaseUrl() + "/mobile/RqMobileServlet").openConnection();
		post.setDoOutput(true);
		post.getOutputStream().write(form.getBytes("UTF-8"));
		assertEquals(200, post.getResponseCode());

		openReport(main, "订单录入");
		// The parent cell and the child form must both show the server's 8, not the value loaded
		// before.
		assertEquals("8", cell("B12").getText().toString());
		whenLoaded(() -> cell("A12").performClick());
		assertEquals("8", cell("B2").getText().toString());
	}

	/** A button cell of the report on screen. */
	private static void tap(String label) {
		// Only the latest report view is searched, so the label must be on the report shown now.
		AppDriver.findText(ReportProperty.getInstance().getLatestHm().getReportView(), label).performClick();
	}

	/** Does what leads to another report in the same screen and waits for it to be drawn. */
	private static void whenLoaded(Runnable action) {
		// The view is captured before the action so that its replacement can be detected by
		// identity.
		View before = ReportProperty.getInstance().getLatestHm().getReportView();
		action.run();
		AppDriver.waitFor(() -> ReportProperty.getInstance().getLatestHm().getReportView() != before);
		AppDriver.settle();
	}
}

/*
 * Drives the report screens end to end under Robolectric with native graphics. Each test logs in
 * through AppDriver, opens a folder and a report by name, and waits until the report history holds
 * a loaded view. It then taps, swipes, pinches or presses keys through the activity's window and
 * checks views, toasts, started intents, popups and drawn pixels. Zoom and navigation state are
 * read from ReportProperty's history through latest(). The two online tests start a local
 * ReportServer, and the PostingWebView shadow captures WebView form posts so they can be replayed
 * against it.
 */
package com.valtavan.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixrotor.mobile.service.ReportProperty;
import com.ixrotor.mobile.util.Base64Util;
import com.ixrotor.mobile.util.DESUtil;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.tauth.Tencent;
import com.valtavan.mobile.component.ZoomImageView;
import com.valtavan.mobile.report.FCReport;
import com.valtavan.mobile.report.HistoryModel;
import com.valtavan.mobile.report.ImageReport;
import com.valtavan.mobile.report.OffLineManager;
import com.valtavan.mobile.report.QueryStyleMapActivity;
import com.valtavan.mobile.report.SpecialInfoView;
import com.valtavan.mobile.report.SpecialPicView;
import com.valtavan.mobile.report.SpecialStarsView;
import com.valtavan.mobile.report.SpecialSwitchView;
import com.valtavan.mobile.report.SpecialTwoCheckView;
import com.valtavan.mobile.report.TextReport;
import com.valtavan.server.ReportServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The report screens' jobs, each run from the directory as a user runs it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportViewTest {

	/**
	 * AppDriver.reset runs before every test, so no test depends on the order the runner picks.
	 */
	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
	}

	@Test
	public void opensReportGrid() throws Exception {
		ReportActivity report = (ReportActivity) open(AppDriver.DEMO, "演示报表", "销售报表").get();
		View root = AppDriver.root(report);
		assertNotNull(AppDriver.findText(root, "销售报表"));
		// each tap on the name shows it once the last toast has gone
		int toasts = ShadowToast.shownToastCount();
		AppDriver.findText(root, "销售报表").performClick();
		// Idling the main looper for three seconds lets the first toast go, so the second tap can
		// show its own toast and the count rises by exactly two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		AppDriver.findText(root, "销售报表").performClick();
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		// The indicator reads page 1 of 2, so the previous-page button is disabled and the
		// next-page button is enabled.
		assertNotNull(AppDriver.findText(root, "1/2"));
		assertFalse(report.findViewById(R.id.report_toolbar_last).isEnabled());
		assertTrue(report.findViewById(R.id.report_toolbar_next).isEnabled());
		View top = root.findViewWithTag("top");
		TextView title = AppDriver.findText(top, "2024年销售报表");
		TextView region = AppDriver.findText(top, "地区");
		// The title cell spans three header columns, so its width is three times the region
		// header's width, within a 3-pixel tolerance.
		assertEquals(3 * region.getWidth(), title.getWidth(), 3);
		assertTrue(region.getPaint().isFakeBoldText());
		// Masking with HORIZONTAL_GRAVITY_MASK drops the vertical gravity bits, leaving only the
		// right alignment of the number cell.
		assertEquals(Gravity.RIGHT, AppDriver.findText(root, "1,200").getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		// The picture cell in the body must already hold a decoded bitmap.
		assertNotNull(find(root.findViewWithTag("reportBody"), ImageReport.class).getBm());

		// Draws the whole root into an ARGB bitmap so fill and border colours can be read back as
		// pixels; this relies on the NATIVE graphics mode set on the class.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		int[] at = new int[2];
		region.getLocationInWindow(at);
		// A point 5 pixels in from the header cell's top-left corner lies inside the fill, which
		// must be exactly this opaque colour.
		assertEquals(0xFFD9E1F2, screen.getPixel(at[0] + 5, at[1] + 5));
		// The cell's last pixel column is its border. Red below 0xD0 and blue below 0xE0 show it
		// is darker than the fill's red of 0xD9 and blue of 0xF2.
		int border = screen.getPixel(at[0] + region.getWidth() - 1, at[1] + 5);
		assertTrue(Color.red(border) < 0xD0 && Color.blue(border) < 0xE0);
	}

	@Test
	public void turnsPages() throws Exception {
		ReportActivity report = (ReportActivity) open(AppDriver.DEMO, "演示报表", "销售报表").get();
		View root = AppDriver.root(report);
		// Page loads finish asynchronously, so the test waits for a row label of the target page
		// before it checks the indicator.
		tap(report, report.findViewById(R.id.report_toolbar_next));
		AppDriver.waitFor(() -> AppDriver.findText(root, "华西") != null);
		assertNotNull(AppDriver.findText(root, "2/2"));
		tap(report, report.findViewById(R.id.report_toolbar_last));
		AppDriver.waitFor(() -> AppDriver.findText(root, "华东") != null);
		assertNotNull(AppDriver.findText(root, "1/2"));

		// The page button opens a popup of page numbers, and clicking "2" jumps straight to the
		// second page.
		tap(report, report.findViewById(R.id.gez_report_page));
		View pages = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		AppDriver.findText(pages, "2").performClick();
		AppDriver.waitFor(() -> AppDriver.findText(root, "华西") != null);
		assertNotNull(AppDriver.findText(root, "2/2"));

		// Clearing the log first makes the count below cover only the swipe.
		ShadowLog.clear();
		// A left-to-right drag from x 40 to x 280 turns back to page 1.
		swipe(report, 40, 280);
		AppDriver.waitFor(() -> AppDriver.findText(root, "华东") != null);
		AppDriver.settle();
		assertNotNull(AppDriver.findText(root, "1/2"));
		// Exactly one "From get data" line under the ReportViewManager tag shows that the swipe
		// fetched the page once, not twice.
		long loads = ShadowLog.getLogsForTag("ReportViewManager").stream().filter(l -> l.msg.startsWith("From get data")).count();
		assertEquals(1, loads);
	}

	@Test
	public void zoomsByButtonsAndPinch() throws Exception {
		ReportActivity report = (ReportActivity) open(AppDriver.DEMO, "演示报表", "销售报表").get();
		View root = AppDriver.root(report);
		float initial = latest().getInitZoomData();
		int width = AppDriver.findText(root, "华东").getWidth();
		// two fingers put down and lifted without moving leave the zoom as it is
		long t = SystemClock.uptimeMillis();
		// The pointer-down and pointer-up carry the same two positions 100 pixels apart with no
		// move between them, so the span between the fingers never changes.
		report.dispatchTouchEvent(fingers(t, t, MotionEvent.ACTION_DOWN, 160, 160));
		report.dispatchTouchEvent(fingers(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 110, 210));
		report.dispatchTouchEvent(fingers(t, t + 50, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 110, 210));
		report.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 110, 250, 0));
		AppDriver.settle();
		assertEquals(initial, latest().getZoomData(), 0.001f);
		// The more button opens a popup that holds the zoom buttons. Each zoom-in click multiplies
		// the zoom by 1.25, so one click from initial gives initial × 1.25.
		tap(report, report.findViewById(R.id.report_toolbar_more));
		View more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		View zoomIn = more.findViewById(R.id.report_extoolbar_zoomin);
		View zoomOut = more.findViewById(R.id.report_extoolbar_zoomout);
		zoomIn.performClick();
		AppDriver.waitFor(() -> AppDriver.findText(root, "华东").getWidth() > width);
		assertEquals(initial * 1.25f, latest().getZoomData(), 0.001f);
		// Four more clicks reach initial × 1.25^5, about 3.05 × initial, and then zoom-in is
		// disabled; one zoom-out click enables it again.
		for (int i = 0; i < 4; i++) {
			zoomIn.performClick();
		}
		AppDriver.settle();
		assertEquals(initial * Math.pow(1.25, 5), latest().getZoomData(), 0.01f);
		assertFalse(zoomIn.isEnabled());
		zoomOut.performClick();
		AppDriver.settle();
		assertTrue(zoomIn.isEnabled());

		// Pinching from 100 to 300 pixels apart asks for a threefold scale on top of about 2.44 ×
		// initial, and the zoom ends exactly at MAX_ZOOMIN. Pinching from 300 to 20 then ends
		// exactly at MIN_ZOOMOUT.
		pinch(report, 100, 300);
		AppDriver.settle();
		assertEquals(HistoryModel.MAX_ZOOMIN, latest().getZoomData(), 0.001f);
		assertFalse(zoomIn.isEnabled());
		pinch(report, 300, 20);
		AppDriver.settle();
		assertEquals(HistoryModel.MIN_ZOOMOUT, latest().getZoomData(), 0.001f);
		assertFalse(zoomOut.isEnabled());
		// The cell ends up narrower than at the start, so MIN_ZOOMOUT lies below the initial zoom.
		assertTrue(AppDriver.findText(root, "华东").getWidth() < width);
	}

	@Test
	public void followsLinkThenBackAndHome() throws Exception {
		ActivityController<? extends Activity> opened = open(AppDriver.DEMO, "演示报表", "销售报表");
		ReportActivity report = (ReportActivity) opened.get();
		View root = AppDriver.root(report);
		// Tapping the region cell follows its link to a detail report and adds a second history
		// entry.
		tap(report, AppDriver.findText(root, "华东"));
		AppDriver.waitFor(() -> ReportProperty.getInstance().getHistories().size() == 2);
		AppDriver.settle();
		assertNotNull(AppDriver.findText(root, "华东销售明细"));
		assertNotNull(AppDriver.findText(root, "杭州"));
		// The detail report hides the page button.
		assertEquals(View.GONE, report.findViewById(R.id.gez_report_page).getVisibility());
		// The first back press returns to the grid on page 1 without finishing the screen. The
		// second, with one entry left, finishes the activity.
		pressBack(report);
		assertNotNull(AppDriver.findText(root, "销售报表"));
		assertNotNull(AppDriver.findText(root, "1/2"));
		assertNotNull(AppDriver.findText(root, "华东"));
		assertFalse(report.isFinishing());
		pressBack(report);
		assertTrue(report.isFinishing());

		// Reopens from the same intent to check the home button. After one link has been followed,
		// home finishes the screen with RESULT_OK instead of stepping back through the history.
		ReportActivity again = Robolectric.buildActivity(ReportActivity.class, opened.getIntent()).setup().get();
		AppDriver.waitFor(() -> latest() != null && latest().getReportView() != null);
		tap(again, AppDriver.findText(AppDriver.root(again), "华东"));
		AppDriver.waitFor(() -> ReportProperty.getInstance().getHistories().size() == 2);
		tap(again, again.findViewById(R.id.report_home_page));
		assertTrue(again.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
	}

	@Test
	public void specialCellsAnswerTaps() throws Exception {
		// Enables the GPS provider with a default Location at 0,0, which the info cell later
		// reports as JSON.
		LocationManager gps = (LocationManager) AppDriver.app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(gps).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
		ReportActivity report = (ReportActivity) open(AppDriver.DEMO, "演示报表", "特殊单元格").get();
		View root = AppDriver.root(report);
		// The left header column and the body sit in separate scroll views, and dragging the body
		// must move the left column to the same offset.
		ScrollView left = (ScrollView) root.findViewWithTag("left").getParent();
		ScrollView body = (ScrollView) root.findViewWithTag("reportBody").getParent();
		// The 250-pixel drag must scroll the body by more than 200 pixels.
		drag(report, body, 250);
		assertTrue(body.getScrollY() > 200);
		assertEquals(body.getScrollY(), left.getScrollY());

		// Each special cell is scrolled into view before it is tapped. The switch's first child
		// sets it to "0", the two-choice cell's first child to "N", and the fifth star raises the
		// rating from 3 to 5 and takes the highlight colour.
		SpecialSwitchView onOff = find(root, SpecialSwitchView.class);
		showAndTap(report, body, onOff.getChildAt(0));
		assertEquals("0", onOff.getVal());
		SpecialTwoCheckView yesNo = find(root, SpecialTwoCheckView.class);
		showAndTap(report, body, yesNo.getChildAt(0));
		assertEquals("N", yesNo.getVal());
		SpecialStarsView stars = find(root, SpecialStarsView.class);
		assertEquals("3", stars.getValue());
		showAndTap(report, body, stars.getChildAt(4));
		assertEquals("5", stars.getValue());
		assertEquals(0xFF4A7DB1, ((TextView) stars.getChildAt(4)).getCurrentTextColor());

		// The "!" cell only shows a fixed toast. The "◎" cell starts the map query activity, and
		// tapping the week cell leaves exactly one StyleSpan over its first character.
		showAndTap(report, body, AppDriver.findText(root, "!"));
		assertEquals("此处仅用于演示界面效果，实际应用可触发相关操作", ShadowToast.getTextOfLatestToast());
		showAndTap(report, body, AppDriver.findText(root, "◎"));
		Intent map = shadowOf(report).getNextStartedActivity();
		assertEquals(QueryStyleMapActivity.class.getName(), map.getComponent().getClassName());
		TextView week = AppDriver.findText(root, "周");
		showAndTap(report, body, week);
		assertEquals(1, ((Spanned) week.getText()).getSpans(0, 1, StyleSpan.class).length);

		assertNotNull(((ImageView) find(root, SpecialPicView.class).getChildAt(0)).getDrawable());
		// Positive and negative figures get different text colours. The info cell's value carries
		// the 0,0 location set at the start.
		assertEquals(0xFF1BA037, AppDriver.findText(root, "12.50").getCurrentTextColor());
		assertEquals(0xFFE43737, AppDriver.findText(root, "-1.2%").getCurrentTextColor());
		assertEquals("{\"longi\":\"0.0\",\"lati\":\"0.0\"}", find(root, SpecialInfoView.class).getValue());
		assertTrue(AppDriver.findText(root, "确定").isEnabled());
	}

	@Test
	public void outsideLinksHandIntentsOn() throws Exception {
		// Telephony support is declared before the report opens.
		shadowOf(AppDriver.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		ReportActivity report = (ReportActivity) open(AppDriver.DEMO, "演示报表", "特殊单元格").get();
		View root = AppDriver.root(report);
		ScrollView body = (ScrollView) root.findViewWithTag("reportBody").getParent();
		// The phone cell's popup offers two choices, and each starts an intent whose data is the
		// number under tel: or smsto:.
		showAndTap(report, body, AppDriver.findText(root, "13800000000"));
		View choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		AppDriver.findText(choices, "拨打电话").performClick();
		// assertStarted takes the next started intent, so each choice is checked in the order it
		// was clicked.
		assertStarted(report, Intent.ACTION_DIAL, "tel:13800000000");
		AppDriver.findText(choices, "发送短信").performClick();
		assertStarted(report, Intent.ACTION_SENDTO, "smsto:13800000000");
		// The email cell's popup starts SENDTO with a mailto: address.
		showAndTap(report, body, AppDriver.findText(root, "sales@example.com"));
		choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		AppDriver.findText(choices, "发送邮件").performClick();
		assertStarted(report, Intent.ACTION_SENDTO, "mailto:sales@example.com");

		// Picks the "◎" cell that is a TextReport; its map intent carries the address as an extra.
		showAndTap(report, body, find(root, TextReport.class, "◎"));
		Intent map = shadowOf(report).getNextStartedActivity();
		assertEquals(QueryStyleMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("王府井", map.getStringExtra("address"));
		// The VIEW intent may be started later, so the test waits for it before checking its http
		// address.
		showAndTap(report, body, AppDriver.findText(root, "使用帮助"));
		AppDriver.waitFor(() -> shadowOf(report).peekNextStartedActivity() != null);
		assertStarted(report, Intent.ACTION_VIEW, "http://localhost/help.html");
	}

	@Test
	public void longPressCopiesReportAsPicture() throws Exception {
		// The copied picture is expected as the only file in DCIM/Camera on external storage.
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		ReportActivity report = (ReportActivity) open(AppDriver.DEMO, "演示报表", "销售报表").get();
		View north = AppDriver.findText(AppDriver.root(report), "华南");
		int[] at = new int[2];
		north.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		// The finger stays on the cell for one idled second, past the long-press timeout, before
		// it lifts, and that starts the copy.
		report.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		report.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
		assertEquals("报表已复制", ShadowToast.getTextOfLatestToast());
		File[] saved = camera.listFiles();
		assertEquals(1, saved.length);
		Bitmap picture = BitmapFactory.decodeStream(new FileInputStream(saved[0]));
		View top = AppDriver.root(report).findViewWithTag("top"), body = AppDriver.root(report).findViewWithTag("reportBody");
		// The saved picture stacks the header above the body at the header's width, so its height
		// is the sum of their two heights.
		assertEquals(top.getWidth(), picture.getWidth());
		assertEquals(top.getHeight() + body.getHeight(), picture.getHeight());
		// The first broadcast sent must ask the media scanner to scan the saved file.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
	}

	@Test
	public void tappedPictureOpensInZoomView() throws Exception {
		ReportActivity report = (ReportActivity) open(AppDriver.DEMO, "演示报表", "销售报表").get();
		ImageReport picture = find(AppDriver.root(report), ImageReport.class);
		// The zoom popup shows the cell's bitmap, and a single tap inside it closes the popup.
		tap(report, picture);
		PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(shown.isShowing());
		ZoomImageView zoom = find(shown.getContentView(), ZoomImageView.class);
		assertEquals(picture.getBm(), ((BitmapDrawable) zoom.getDrawable()).getBitmap());
		long t = SystemClock.uptimeMillis();
		zoom.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		zoom.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		assertFalse(shown.isShowing());
	}

	@Test
	public void turningThePhoneResizesReport() throws Exception {
		// Turns on auto-rotation and adds an accelerometer, so that sensor readings can be sent to
		// the report's listeners.
		Settings.System.putInt(AppDriver.app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		SensorManager sensors = (SensorManager) AppDriver.app().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		ActivityController<? extends Activity> opened = open(AppDriver.DEMO, "演示报表", "销售报表");
		ReportActivity report = (ReportActivity) opened.get();
		// The report grid is four levels above the view tagged for the body, and its layout width
		// is compared across orientations.
		View grid = (View) AppDriver.root(report).findViewWithTag("reportBody").getParent().getParent().getParent().getParent();
		int portraitWidth = grid.getLayoutParams().width;

		// A reading of 9.8 on the x axis alone, with gravity along the phone's side, makes the
		// report request landscape.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setTimestamp(1).setValues(new float[] { 9.8f, 0, 0 }).build());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, report.getRequestedOrientation());
		// The requested orientation is applied by adding the landscape qualifier and delivering
		// the configuration change by hand.
		RuntimeEnvironment.setQualifiers("+land");
		opened.configurationChange(report.getResources().getConfiguration());
		AppDriver.settle();
		// In landscape the home button and the report name are hidden, and the grid widens.
		assertFalse(report.findViewById(R.id.report_home_page).isShown());
		assertFalse(report.findViewById(R.id.gez_report_name).isShown());
		assertTrue(grid.getLayoutParams().width > portraitWidth);

		// Two taps in a row on the same cell bring back portrait, the home button and the portrait
		// width.
		tap(report, AppDriver.findText(AppDriver.root(report), "华南"));
		tap(report, AppDriver.findText(AppDriver.root(report), "华南"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, report.getRequestedOrientation());
		assertTrue(report.findViewById(R.id.report_home_page).isShown());
		assertEquals(portraitWidth, grid.getLayoutParams().width);
	}

	@Test
	public void sharesReportToWeChatQQAndWeibo() throws Exception {
		// With both flags false in the "sdk_stubs" preferences and no QQ package installed, each
		// share button only shows a toast saying its app is missing.
		AppDriver.app().getSharedPreferences("sdk_stubs", 0).edit().putBoolean("wechat_installed", false)
				.putBoolean("weibo_installed", false).commit();
		ReportActivity report = (ReportActivity) open(AppDriver.DEMO, "演示报表", "销售报表").get();
		tap(report, report.findViewById(R.id.report_toolbar_more));
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.report_extoolbar_share).performClick();
		View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		sheet.findViewById(R.id.gez_share_weixin).performClick();
		assertEquals("未安装微信,无法使用微信分享!", ShadowToast.getTextOfLatestToast());
		sheet.findViewById(R.id.gez_share_QQ).performClick();
		assertEquals("未安装QQ,无法使用QQ分享!", ShadowToast.getTextOfLatestToast());
		sheet.findViewById(R.id.gez_share_weibo).performClick();
		assertEquals("未安装sina微博,无法使用微博分享!", ShadowToast.getTextOfLatestToast());

		// Clearing the flags and installing the QQ package let all three shares go through. The
		// test then checks what each SDK class holds in its static last-sent field.
		AppDriver.app().getSharedPreferences("sdk_stubs", 0).edit().clear().commit();
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		shadowOf(AppDriver.app().getPackageManager()).installPackage(qq);
		sheet.findViewById(R.id.gez_share_weixin).performClick();
		WXMediaMessage wechat = WXAPIFactory.lastSent.message;
		assertEquals("销售报表", wechat.title);
		// Thumbnails measure 150 pixels, checked as the WeChat thumb's width and the Weibo image's
		// height.
		assertEquals(150, wechat.thumbImage.getWidth());
		assertSharedLink(wechat.mediaObject.webpageUrl);
		sheet.findViewById(R.id.gez_share_QQ).performClick();
		assertSharedLink(Tencent.lastShared.getString("targetUrl"));
		// The QQ share points at a local image file, which must not be empty.
		assertTrue(new File(Tencent.lastShared.getString("imageLocalUrl")).length() > 0);
		sheet.findViewById(R.id.gez_share_weibo).performClick();
		WeiboMultiMessage weibo = WeiboShareSDK.lastSent.multiMessage;
		assertSharedLink(weibo.mediaObject.actionUrl);
		assertEquals(150, weibo.imageObject.image.getHeight());
	}

	@Test
	public void chartCellsGetTheirPagesFromAssets() throws Exception {
		ReportActivity report = (ReportActivity) open(AppDriver.DEMO, "演示报表", "特殊单元格").get();
		StringBuilder pages = new StringBuilder();
		// Each chart cell must have a positive height. The HTML each one loaded with a base URL is
		// joined into one string.
		for (FCReport chart : all(AppDriver.root(report), FCReport.class, null)) {
			assertTrue(chart.getLayoutParams().height > 0);
			pages.append(shadowOf(chart).getLastLoadDataWithBaseURL().data);
		}
		// Together the pages must hold a script-built column chart, a rect element at x 60 and a
		// Flash chart, and they must refer to each asset script.
		assertTrue(pages.toString(), pages.indexOf("geeznChartObject = new ColumnChart()") > 0);
		assertTrue(pages.indexOf("<rect x=\"60\"") > 0);
		assertTrue(pages.indexOf("new FusionCharts(\"file:///android_asset/flash/Column2D.swf\"") > 0);
		for (String script : new String[] { "js/chartCommon.js", "js/chartV2.js", "flash/FusionCharts.js" }) {
			assertTrue(pages.indexOf("file:///android_asset/" + script) > 0);
			// Opening and closing each asset shows the file exists in the app's assets.
			report.getAssets().open(script).close();
		}
	}

	@Test
	public void flashChartPageCarriesTheChartXmlAsItIs() throws Exception {
		// XML with both quote kinds and a newline checks that the chart data reaches the page as a
		// literal that decodes unchanged.
		String xml = "<chart caption='一季度'>\n<set label=\"1月\" value=\"120\"/></chart>";
		// fcData carries the XML in Base64, and offLine_getFlashChartHtml decodes it into the
		// page.
		JSONObject chart = new JSONObject().put("host", "http://localhost").put("w", 300).put("h", 200)
				.put("swf", "Column2D.swf").put("fcData", Base64Util.encode(xml));
		String page = OffLineManager.offLine_getFlashChartHtml(chart.toString());
		// 11 is the length of "setXMLData(", so text is just the argument. It must parse as a JSON
		// string equal to the XML.
		String text = page.substring(page.indexOf("setXMLData(") + 11, page.indexOf(");myChart.render"));
		assertEquals(xml, new JSONTokener(text).nextValue());
	}

	@Test
	@Config(shadows = PostingWebView.class)
	public void onlineReportShowsBackgroundSlidesAndChartPage() throws Exception {
		// The server is stopped in finally, so a failed assertion does not leave it running.
		ReportServer server = AppDriver.startServer();
		try {
			Activity report = open("#测试#" + server.getBaseUrl(), "服务器报表", "月度销售图表").get();
			View body = AppDriver.root(report).findViewWithTag("reportBody");
			// The background, the slide picture and the chart arrive asynchronously, so the test
			// waits for each.
			AppDriver.waitFor(() -> body.getBackground() instanceof BitmapDrawable);
			ImageView slides = (ImageView) find(body, SpecialPicView.class).getChildAt(0);
			AppDriver.waitFor(() -> slides.getDrawable() != null);
			FCReport chart = find(body, FCReport.class);
			PostingWebView posted = Shadow.extract(chart);
			// The chart cell posts to the server's FCWebView.jsp, and replaying that post must
			// return HTML with four rect elements.
			assertEquals(server.getBaseUrl() + "/mis2/geeznmobile/FCWebView.jsp", posted.url);
			String html = posted.send();
			assertEquals(4, html.split("<rect ").length - 1);
		} finally {
			server.stop();
		}
	}

	@Test
	@Config(shadows = PostingWebView.class)
	public void webPageReportLoadsServerPage() throws Exception {
		ReportServer server = AppDriver.startServer();
		try {
			Activity page = open("#测试#" + server.getBaseUrl(), "服务器报表", "华东销售明细(网页)").get();
			// This report opens WebViewReportActivity rather than ReportActivity, so open() skips
			// its wait on the history.
			assertTrue(page instanceof WebViewReportActivity);
			assertNotNull(AppDriver.findText(AppDriver.root(page), "华东销售明细(网页)"));
			PostingWebView posted = Shadow.extract(find(AppDriver.root(page), WebView.class));
			// The address carries a jsessionid path parameter after the JSP name.
			assertTrue(posted.url, posted.url.startsWith(server.getBaseUrl() + "/mis2/vrsr/showReport_mobile.jsp;jsessionid="));
			// the password goes in the form, not in the address
			assertFalse(posted.url, posted.url.contains("password"));
			// The form body is exactly one URL-encoded password field.
			assertEquals("password=MQ%2C%2C", new String(posted.data, "UTF-8"));
			String html = posted.send();
			assertTrue(html, html.contains("<td") && html.contains("杭州"));
		} finally {
			server.stop();
		}
	}

	/** WebView's POST, which Robolectric leaves out, kept for the test to send. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Address and body of the latest postUrl call; both are null until the page posts.
		 */
		String url;
		byte[] data;

		@Implementation
		protected void postUrl(String url, byte[] data) {
			this.url = url;
			this.data = data;
		}

		/** Sends the POST to the server and reads the page it answers. */
		String send() throws Exception {
			// setDoOutput makes HttpURLConnection send a POST with the body written next. The
			// whole answer is then read as UTF-8.
			HttpURLConnection request = (HttpURLConnection) new URL(url).openConnection();
			request.setDoOutput(true);
			request.getOutputStream().write(data);
			return new String(request.getInputStream().readAllBytes(), "UTF-8");
		}
	}

	// ------------------------------------------------------------------ helpers

	/** Logs in, opens the folder and the report of those names. */
	static ActivityController<? extends Activity> open(String entry, String folder, String name) throws Exception {
		// Always logs in as root with password 1. Only a ReportActivity gets the wait for a loaded
		// history entry and the settle.
		ActivityController<? extends Activity> controller = AppDriver.openEntry(AppDriver.loginToMain(entry, "root", "1"), folder, name);
		if (controller.get() instanceof ReportActivity) {
			AppDriver.waitFor(() -> latest() != null && latest().getReportView() != null);
			AppDriver.settle();
		}
		return controller;
	}

	/** One finger dragged across the report from x0 to x1, halfway down. */
	static void swipe(Activity screen, float x0, float x1) {
		// Moves in two steps 20 ms apart, then lifts and idles the main looper so posted work runs
		// before the caller checks anything.
		float y = 250;
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x1, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Two fingers put on the report, from apart to apart, then lifted. */
	static void pinch(Activity screen, float from, float to) {
		// Both fingers stay centred on x 160, and from and to are the distances between them. For
		// from 100 and to 300, the fingers go down at 110 and 210 and move to 10 and 310.
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(fingers(t, t, MotionEvent.ACTION_DOWN, 160, 160));
		screen.dispatchTouchEvent(fingers(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160 - from / 2, 160 + from / 2));
		screen.dispatchTouchEvent(fingers(t, t + 30, MotionEvent.ACTION_MOVE, 160 - to / 2, 160 + to / 2));
		screen.dispatchTouchEvent(fingers(t, t + 50, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160 - to / 2, 160 + to / 2));
		// The final ACTION_UP carries one pointer, because the pointer-up before it already
		// removed the second.
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 160 - to / 2, 250, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * ACTION_DOWN gets pointer 0 alone at x0. Any other action gets two pointers, id 0 at x0 and
	 * id 1 at x1, both at y 250. Callers must already have put the pointer index bits into
	 * pointer-down and pointer-up actions.
	 */
	static MotionEvent fingers(long down, long at, int action, float x0, float x1) {
		boolean one = action == MotionEvent.ACTION_DOWN;
		int n = one ? 1 : 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = i == 0 ? x0 : x1;
			coords[i].y = 250;
		}
		// The trailing arguments set meta and button state to 0, x and y precision to 1, and
		// device, edge flags, source and flags to 0.
		return MotionEvent.obtain(down, at, action, n, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	static void pressBack(Activity screen) {
		// Sends a down then an up of the back key, then settles so the resulting navigation is
		// done before any assertion.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppDriver.settle();
	}

	/**
	 * One finger drawn up the scroll view by that many pixels, through the screen's window,
	 * slowly: it rests past the long-press time after its first step.
	 */
	static void drag(Activity screen, View pane, int by) throws InterruptedException {
		int[] at = new int[2];
		pane.getLocationInWindow(at);
		// Starts by + 10 pixels below the pane's top, midway across, and moves up in ten steps of
		// by / 10. For by 250 that runs from top + 260 to top + 10.
		float x = at[0] + pane.getWidth() / 2f, y = at[1] + by + 10;
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y - by * i / 10f, 0));
			// The sleep uses real time, while the event timestamps keep their 10 ms spacing as if
			// no pause had happened.
			if (i == 1) {
				Thread.sleep(ViewConfiguration.getLongPressTimeout() + 100);
			}
		}
		// A last move to the end point at 300 ms, then the lift at the same point.
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, x, y - by, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 310, MotionEvent.ACTION_UP, x, y - by, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scrolls the pane so that the view's cell is at its top, then taps the view. */
	static void showAndTap(Activity screen, ScrollView pane, View v) {
		View cell = v;
		// Climbs parents until it reaches a direct child of the pane's content view, which is the
		// cell. v must therefore lie under that content view.
		while (cell.getParent() != pane.getChildAt(0)) {
			cell = (View) cell.getParent();
		}
		// Puts the cell's top at the pane's top, then idles so that the positions tap reads are up
		// to date.
		pane.scrollTo(0, cell.getTop());
		shadowOf(Looper.getMainLooper()).idle();
		tap(screen, v);
	}

	static <T extends View> T find(View root, Class<T> type) {
		return find(root, type, null);
	}

	/** The first view of that type under root (showing that text, if one is given), or null. */
	static <T extends View> T find(View root, Class<T> type, String text) {
		List<T> found = all(root, type, text);
		return found.isEmpty() ? null : found.get(0);
	}

	@SuppressWarnings("unchecked")
	static <T extends View> List<T> all(View root, Class<T> type, String text) {
		List<T> found = new ArrayList<T>();
		// A text filter casts the match to TextView, so text may be given only for TextView types,
		// and it must match exactly.
		if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
			found.add((T) root);
		}
		// The search is depth-first with each parent before its children, so find returns the
		// outermost match.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			found.addAll(all(((ViewGroup) root).getChildAt(i), type, text));
		}
		return found;
	}

	static void assertStarted(Activity screen, String action, String data) {
		// getNextStartedActivity removes the intent it returns, so successive calls check
		// successive starts.
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(action, started.getAction());
		assertEquals(data, started.getDataString());
	}

	/** The demo's share link: its host's app entry with the user and the report enciphered. */
	static void assertSharedLink(String link) throws Exception {
		String prefix = "http://localhost/appEntry.url?params=";
		assertTrue(link, link.startsWith(prefix));
		// The part after the prefix is Base64-decoded, read as UTF-8 and passed to DESUtil.decode.
		// The result must name the sales report and the root user.
		String params = DESUtil.decode(new String(Base64Util.decode(link.substring(prefix.length())), "UTF-8"));
		assertTrue(params, params.contains("resID=sales") && params.contains("username=root"));
	}

	static HistoryModel latest() {
		// Returns null while the history is empty, so waits can poll before the first report
		// loads.
		return ReportProperty.getInstance().getHistories().isEmpty() ? null : ReportProperty.getInstance().getLatestHm();
	}

	/** A finger put down on the view's middle and lifted, through the screen's window. */
	static void tap(Activity screen, View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Touches the view's centre in window coordinates and lifts 50 ms later, well short of a
		// long press, then idles the main looper.
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

}

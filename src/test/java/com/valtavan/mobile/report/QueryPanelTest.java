/*
 * Drives a report's query panel through its UI. A test logs in through AppDriver, opens a report
 * from the directory, works the panel rows and their popup pickers, and taps the filter button.
 * The query the panel sent is read back from the newest log entry under the queryViewHandler tag,
 * so assertions compare the exact qryJson text. The first server-backed open starts a
 * ReportServer, which tearDown stops after each test. AppDriver.reset runs before each test so
 * that global state from earlier tests does not carry over.
 */
package com.valtavan.mobile.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.iflytek.cloud.ui.RecognizerDialog;
import com.ixrotor.mobile.ui.wheelview.WheelView;
import com.valtavan.server.ReportServer;
import com.valtavan.tab.AppDriver;
import com.valtavan.tab.RootActivityGroup;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The query panel of a report, driven from the directory as a user does. */
@RunWith(RobolectricTestRunner.class)
public class QueryPanelTest {
	/**
	 * Null until openOnServer needs it; the demo test never starts one.
	 */
	private ReportServer server;
	/**
	 * The report screen that the latest open showed; row and submit search its window.
	 */
	private Activity report;

	@Before
	public void setUp() throws Exception {
		// Static app state survives between tests in one class loader, so each test starts from
		// fresh globals.
		AppDriver.reset();
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void demoReportShowsItsPanelAndTheStoredResult() throws Exception {
		open(AppDriver.DEMO, "演示报表", "地区销售查询");
		// Texts come in view order, so the order of rows and controls is pinned too. The star
		// marks the required year row.
		assertEquals(List.of("*", "年份", "2024", "地区", "›", "←", "查询过滤", "重置", "过滤"), AppDriver.texts(AppDriver.root(report)));
		submit();
		// Submitting the demo panel only shows this toast; the demo data is not filtered.
		assertEquals("Demo中输入条件只起演示作用，不会实际过滤数据", ShadowToast.getTextOfLatestToast());
		AppDriver.waitFor(() -> AppDriver.findText(AppDriver.root(report), "华北") != null);
		// The panel closes once the stored result is shown.
		assertNull(AppDriver.findText(AppDriver.root(report), "查询过滤"));
	}

	@Test
	public void serverReportSubmitsEveryRowsDefault() throws Exception {
		openCity();
		assertEquals(List.of("城市", "›", "日期", "≥", "2024-05-01 08:30:00", "›", "销量", "›", "门店", "›", "区域", "›", "营业中", "是",
				"关键字", "∈", "←", "查询过滤", "重置", "过滤"), AppDriver.texts(AppDriver.root(report)));
		submit();
		// With nothing changed, the city and switch rows go out as args and the keyword row as a
		// macro. The date, amount, shop and area rows are joined with "and" into one SQL
		// condition, and each empty row stands as 1=1.
		assertEquals("{\"args\":\"city=;open=1\",\"macros\":[{\"name\":\"kw\",\"value\":\"1=1\"}],"
				+ "\"sql\":[{\"dsName\":\"ds1\",\"value\":\"SALE_TIME>='2024-05-01 08:30:00' and 1=1 and 1=1 and 1=1\"}]}", qryJson());
		AppDriver.waitFor(() -> AppDriver.findText(AppDriver.root(report), "城市销售") != null);
	}

	@Test
	public void typedTextAndInlineOptionReachTheServer() throws Exception {
		openRegionOnServer();
		// A quote in typed text is kept as typed and escaped inside the JSON string.
		edit(AppDriver.root(report)).setText("2025\"");
		// Tapping the region row lists its options inline in the panel, and tapping one picks it.
		row("地区").performClick();
		tap(AppDriver.root(report), "华南");
		assertNotNull(AppDriver.findText(row("地区"), "华南"));
		submit();
		assertEquals("{\"args\":\"pYear=2025\\\";region=S\",\"macros\":[],\"sql\":[{\"dsName\":\"ds1\",\"value\":\"1=1\"}]}", qryJson());
		// Waits until the result shows and the panel has closed; the other regions are then absent
		// from the result.
		AppDriver.waitFor(() -> AppDriver.findText(AppDriver.root(report), "华南") != null
				&& AppDriver.findText(AppDriver.root(report), "查询过滤") == null);
		assertNull(AppDriver.findText(AppDriver.root(report), "华东"));
	}

	@Test
	public void emptyRequiredRowBlocksTheQuery() throws Exception {
		openRegionOnServer();
		// Clearing the year leaves a starred row empty.
		edit(AppDriver.root(report)).setText("");
		submit();
		assertEquals("带星号的不能为空", ShadowToast.getTextOfLatestToast());
		// No entry under the tag means no query was sent.
		assertTrue(ShadowLog.getLogsForTag("queryViewHandler>>1111111111>>").isEmpty());
		assertNotNull(AppDriver.findText(AppDriver.root(report), "查询过滤"));
	}

	@Test
	public void resetEmptiesTheConditions() throws Exception {
		openRegionOnServer();
		row("地区").performClick();
		tap(AppDriver.root(report), "华南");
		tap(AppDriver.root(report), "重置");
		// Reset empties the year and the region value, and the region options stay listed below
		// the row.
		assertEquals(List.of("*", "年份", "地区", "⌄", "华东", "华南", "华北", "←", "查询过滤", "重置", "过滤"), AppDriver.texts(AppDriver.root(report)));
		edit(AppDriver.root(report)).setText("2024");
		submit();
		// After reset, the region goes out as an empty value.
		assertEquals("{\"args\":\"pYear=2024;region=\",\"macros\":[],\"sql\":[{\"dsName\":\"ds1\",\"value\":\"1=1\"}]}", qryJson());
	}

	@Test
	public void dateAndTimeAreTurnedOnTheWheels() throws Exception {
		openCity();
		row("日期").performClick();
		List<WheelView> wheels = new ArrayList<>();
		collect(popup(), WheelView.class, wheels);
		// Wheels 0 to 5 are year, month, day, hour, minute and second, as the result below shows:
		// index 1 on the month wheel is February, and the time wheels take their index as value.
		// Day index 30 falls back to the month's last day, the 29th.
		assertEquals(6, wheels.size());
		wheels.get(2).setCurrentItem(30); // day 31, then February: the day is kept within the month
		wheels.get(1).setCurrentItem(1);
		wheels.get(3).setCurrentItem(17);
		wheels.get(4).setCurrentItem(5);
		wheels.get(5).setCurrentItem(9);
		// The wheel values reach the row only after the done tap.
		tap(popup(), "完成");
		assertNotNull(AppDriver.findText(row("日期"), "2024-02-29 17:05:09"));
		submit();
		// The message argument prints the JSON if the check fails.
		assertTrue(qryJson(), qryJson().contains("SALE_TIME>='2024-02-29 17:05:09'"));
	}

	@Test
	public void rangeTakesTwoValues() throws Exception {
		openCity();
		row("销量").performClick();
		List<EditText> ends = new ArrayList<>();
		// The two end boxes sit beside the row in its parent, so the search starts one level up.
		collect((View) row("销量").getParent(), EditText.class, ends);
		ends.get(0).setText("100");
		ends.get(1).setText("500");
		// The row shows both ends joined with a dash.
		assertNotNull(AppDriver.findText(row("销量"), "100-500"));
		submit();
		// Each end becomes its own bound, placed between the neighbouring rows' conditions.
		assertTrue(qryJson(), qryJson().contains("and AMOUNT>=100 and AMOUNT<=500 and"));
	}

	@Test
	public void longListFiltersAndSelectsAll() throws Exception {
		openCity();
		row("门店").performClick();
		View popup = popup();
		// All ten shops are listed before filtering.
		assertEquals(10, list(popup).getAdapter().getCount());
		edit(popup).setText("湖");
		// Filtering keeps the names that contain the typed text anywhere.
		tap(popup, "过滤");
		assertEquals(List.of("西湖店", "东湖店"), items(list(popup)));
		// 全部 brings back the full list; then 全选 selects all ten and 确认 writes them to the row.
		tap(popup, "全部");
		assertEquals(10, list(popup).getAdapter().getCount());
		tap(popup, "全选");
		tap(popup, "确认");
		assertNotNull(AppDriver.findText(row("门店"), "西湖店,东湖店,滨江店,萧山店,余杭店,拱墅店,上城店,下城店,富阳店,临安店"));
		submit();
		// The picked names are sent as their codes in an in-list.
		assertTrue(qryJson(), qryJson().contains("SHOP in ('S01','S02','S03','S04','S05','S06','S07','S08','S09','S10')"));
	}

	@Test
	public void asyncListComesFromTheServer() throws Exception {
		openCity();
		row("城市").performClick();
		View popup = popup();
		// These options come from the server after the popup opens, in the server's order.
		assertEquals(List.of("上海", "杭州", "南京", "广州", "深圳", "北京"), items(list(popup)));
		tap(list(popup), "杭州");
		assertNotNull(AppDriver.findText(row("城市"), "杭州"));
		submit();
		// The chosen city goes out as its code.
		assertTrue(qryJson(), qryJson().startsWith("{\"args\":\"city=HZ;open=1\""));
	}

	@Test
	public void treeExpandsFiltersClearsAndSelects() throws Exception {
		openCity();
		row("区域").performClick();
		View popup = popup();
		// The tree starts collapsed at its root: an expand mark, a node mark and the name.
		assertEquals(List.of("▸", "■", "全国"), items(list(popup)));
		expand(popup, "全国");
		expand(popup, "华东");
		assertNotNull(AppDriver.findText(popup, "湖州市"));
		// A node with children is refused with a toast when tapped.
		tap(popup, "华东");
		assertEquals("不可以选取根节点", ShadowToast.getTextOfLatestToast());
		edit(popup).setText("州");
		tap(popup, "过滤");
		// Filtering lists the matching leaves flat, each behind a bullet, from every branch.
		assertEquals(List.of("•", "杭州市", "•", "湖州市", "•", "广州市"), items(list(popup)));
		// a filter that finds nothing keeps the list shown
		edit(popup).setText("xyz");
		tap(popup, "过滤");
		assertEquals("请重新输入", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("•", "杭州市", "•", "湖州市", "•", "广州市"), items(list(popup)));
		// The failed filter leaves the adapter at the three earlier matches.
		assertEquals(3, list(popup).getAdapter().getCount());
		// 清空 goes back to the collapsed tree.
		tap(popup, "清空");
		assertEquals(List.of("▸", "■", "全国"), items(list(popup)));
		expand(popup, "全国");
		expand(popup, "华南");
		tap(popup, "广州市");
		assertNotNull(AppDriver.findText(row("区域"), "广州市"));
		submit();
		// The picked leaf goes out as its code in the last SQL part.
		assertTrue(qryJson(), qryJson().contains("and AREA='S1'\""));
	}

	@Test
	public void voiceSearchFillsTheSearchBoxOfListAndTree() throws Exception {
		openCity();
		row("门店").performClick();
		View popup = popup();
		// Speech fills the search box, but the filter still needs a tap.
		speak(popup, "滨江");
		tap(popup, "过滤");
		assertEquals(List.of("滨江店"), items(list(popup)));
		tap(list(popup), "滨江店");
		tap(popup, "确认");
		assertNotNull(AppDriver.findText(row("门店"), "滨江店"));
		// The tree popup's search box takes speech in the same way.
		row("区域").performClick();
		popup = popup();
		speak(popup, "湖州");
		tap(popup, "过滤");
		assertEquals(List.of("•", "湖州市"), items(list(popup)));
	}

	@Test
	public void switchTurnsOffWithOneTap() throws Exception {
		openCity();
		// One tap flips the switch, and the args then carry 0.
		tap(row("营业中"), "是");
		assertNotNull(AppDriver.findText(row("营业中"), "否"));
		submit();
		assertTrue(qryJson(), qryJson().startsWith("{\"args\":\"city=;open=0\""));
	}

	@Test
	public void offlineDefaultQueryIsThePanelsDefaultQuery() throws Exception {
		openCity();
		submit();
		// The query computed from the stored panel file must equal what the live panel sends by
		// default.
		assertEquals(qryJson(), offlineQuery("stubs/server/data/reports/city_query.txt"));
		openRegionOnServer();
		submit();
		assertEquals(qryJson(), offlineQuery("src/main/assets/jsonDatas/region_query.txt"));
	}

	/** The query offline download sends for a report's panel, the file named by its hash. */
	private static String offlineQuery(String file) throws Exception {
		// The panel file is JSON, with the panel description under result and optional dataSets.
		JSONObject panel = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), "UTF-8"));
		return new QueryXmlReader().getQueryInfo(panel.getString("result"), panel.optString("dataSets"));
	}

	// ------------------------------------------------------------------ helpers

	private void openCity() throws Exception {
		openOnServer("服务器报表", "城市销售查询");
	}

	private void openRegionOnServer() throws Exception {
		openOnServer("演示报表", "地区销售查询");
	}

	private void openOnServer(String folder, String name) throws Exception {
		// One server per test; a second open in the same test reuses it.
		if (server == null) {
			server = AppDriver.startServer();
		}
		// The entry joins a name between # marks with the report URL, in the same form as DEMO.
		open("#报表#" + server.getBaseUrl() + "/report", folder, name);
	}

	/** Logs in, opens the folder and the report in the directory, and shows the report screen. */
	private void open(String entry, String folder, String name) {
		RootActivityGroup.directoryNameList.clear(); // the directory path outlives a login
		RootActivityGroup.directoryPathList.clear();
		// openEntry taps the folder and then the report, and returns the controller of the screen
		// that starts.
		report = AppDriver.openEntry(AppDriver.loginToMain(entry, "root", "1"), folder, name).get();
		// The panel's title appears once the panel is ready.
		AppDriver.waitFor(() -> AppDriver.findText(AppDriver.root(report), "查询过滤") != null);
	}

	/** The panel row of that title, which opens its picker when tapped. */
	private View row(String title) {
		// The row is two levels up from its title text.
		return (View) AppDriver.findText(AppDriver.root(report), title).getParent().getParent();
	}

	private void submit() {
		tap(AppDriver.root(report), "过滤");
		// settle lets the query thread finish and its reply reach the main thread.
		AppDriver.settle();
	}

	/** The qryJson the panel sent last. */
	private static String qryJson() {
		// The newest entry under this tag is the latest query; this fails if none was sent.
		List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("queryViewHandler>>1111111111>>");
		return sent.get(sent.size() - 1).msg;
	}

	private static View popup() {
		AppDriver.settle();
		// The app's newest popup window; settle first so that a row just tapped has opened it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static void tap(View root, String text) {
		AppDriver.findText(root, text).performClick();
		AppDriver.settle();
	}

	/** The first edit box under root. */
	private static EditText edit(View root) {
		List<EditText> boxes = new ArrayList<>();
		collect(root, EditText.class, boxes);
		// Fails with an index error if root holds no edit box.
		return boxes.get(0);
	}

	private static ListView list(View root) {
		List<ListView> lists = new ArrayList<>();
		collect(root, ListView.class, lists);
		return lists.get(0);
	}

	private static List<String> items(ListView list) {
		AppDriver.settle();
		return AppDriver.texts(list);
	}

	/** Taps the expand control in front of a tree node. */
	private static void expand(View popup, String node) {
		// A node's text and its expand control share a parent, and the control is the first child.
		ViewGroup item = (ViewGroup) AppDriver.findText(popup, node).getParent();
		item.getChildAt(0).performClick();
	}

	/** Taps the microphone beside the search box and says the phrase. */
	private static void speak(View popup, String phrase) throws Exception {
		EditText box = edit(popup);
		ViewGroup searchBox = (ViewGroup) box.getParent();
		// The microphone is the view right after the box in the same parent.
		searchBox.getChildAt(searchBox.indexOfChild(box) + 1).performClick();
		// Feeds the phrase to the recognizer; the assertion then checks that it reached the box.
		RecognizerDialog.hear(phrase);
		assertEquals(phrase, box.getText().toString());
	}

	private static <T> void collect(View v, Class<T> type, List<T> found) {
		// Depth first, with each parent before its children, so index 0 is the first match in view
		// order.
		if (type.isInstance(v)) {
			found.add(type.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), type, found);
			}
		}
	}
}

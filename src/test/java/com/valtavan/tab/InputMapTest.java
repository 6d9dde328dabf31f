package com.valtavan.tab;

import static com.valtavan.tab.InputReportTest.cell;
import static com.valtavan.tab.InputReportTest.openReport;
import static com.valtavan.tab.InputReportTest.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.maps2d.model.Marker;
import com.valtavan.mobile.report.QueryStyleMapActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The map screen as the visit form (客户拜访登记, stand-in server) opens it: picking an address for
 * a map cell, showing the address of a map link, and planning a route there; answered by the AMap
 * search stand-in from its place list.
 */
@RunWith(RobolectricTestRunner.class)
public class InputMapTest {

	private final InputReportTest base = new InputReportTest();
	private Activity form;

	@Before
	public void setUp() throws Exception {
		base.setUp();
		MapsInitializer.setNetworkEnable(false);
		form = openReport(AppDriver.loginToMain(base.serverEntry(), "root", "1"), "服务器报表", "客户拜访登记");
	}

	@After
	public void tearDown() {
		base.tearDown();
	}

	@Test
	public void mapCellPicksAnAddressIntoItsCell() {
		Activity map = openMap("B6");
		pickCandidate(0);
		map.findViewById(261).performClick();
		assertEquals("上海市黄浦区人民大道人民广场", cell("B5").getText().toString());

		// a second pick, found by searching, goes to the same cell
		map = openMap("B6");
		pickCandidate(0);
		((EditText) findAll(AppDriver.root(map), EditText.class).get(0)).setText("外滩");
		map.findViewById(262).performClick();
		AppDriver.settle();
		pickCandidate(0);
		map.findViewById(261).performClick();
		assertEquals("上海市黄浦区中山东一路", cell("B5").getText().toString());
	}

	@Test
	public void mapLinkShowsTheAddressAndPlansABusRoute() {
		Activity map = openMap("B7");
		pickCandidate(0);
		assertNotNull(AppDriver.findText(AppDriver.root(map), "上海市黄浦区中山东一路外滩"));

		AppDriver.findText(AppDriver.root(map), "到这里去").performClick();
		AppDriver.settle();
		AppDriver.findText(AppDriver.root(map), "我的位置").setText("人民广场");
		map.findViewById(251).performClick();
		map.findViewById(254).performClick();
		AppDriver.settle();
		assertNotNull(AppDriver.findText(popup().getContentView(), "您要找的起点是:"));
		pickCandidate(0);
		// the destination still reads the shown address, so the marker's point is used unasked

		ListView paths = findAll(AppDriver.root(map), ListView.class).get(0);
		View first = paths.getAdapter().getView(0, null, paths);
		assertNotNull(AppDriver.findText(first, "人民广场-外滩"));
	}

	@Test
	public void walkAndDriveRoutesAreDrawnOnTheMap() {
		Activity map = openMap("B7");
		pickCandidate(0);
		AppDriver.findText(AppDriver.root(map), "到这里去").performClick();
		AppDriver.settle();
		AppDriver.findText(AppDriver.root(map), "我的位置").setText("人民广场");
		AMap aMap = findAll(AppDriver.root(map), MapView.class).get(0).getMap();
		for (int mode : new int[] { 253, 252 }) {
			aMap.clear();
			map.findViewById(mode).performClick();
			map.findViewById(254).performClick();
			AppDriver.settle();
			pickCandidate(0);
			pickCandidate(0);
			List<String> drawn = new ArrayList<String>();
			for (Marker marker : aMap.getMapScreenMarkers()) {
				drawn.add(marker.getTitle() + " " + marker.getPosition().latitude);
			}
			assertEquals(Arrays.asList("起点 31.23161", "终点 31.24002"), drawn);
		}
		assertEquals(2, map.getSharedPreferences("SETTING_Infos", 0).getInt("way_travel", 0));
	}

	/** Taps a map cell or link of the form and opens the map screen it starts. */
	private Activity openMap(String cellId) {
		cell(cellId).performClick();
		Intent intent = shadowOf(form).getNextStartedActivity();
		Activity map = Robolectric.buildActivity(QueryStyleMapActivity.class, intent).setup().get();
		AppDriver.settle();
		return map;
	}

	/** Taps a row of the candidate list on screen. */
	private static void pickCandidate(int row) {
		ListView list = findAll(popup().getContentView(), ListView.class).get(0);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		AppDriver.settle();
	}

	private static <T> List<T> findAll(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		InputReportTest.collect(root, type, found);
		return found;
	}
}

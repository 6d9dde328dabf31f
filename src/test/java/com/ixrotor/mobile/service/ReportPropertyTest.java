package com.ixrotor.mobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.valtavan.mobile.report.HistoryModel;

import org.junit.Test;

public class ReportPropertyTest {

	@Test
	public void eachStackGivesItsOwnLatestReport() {
		ReportProperty rp = ReportProperty.getInstance();
		HistoryModel first = new HistoryModel();
		HistoryModel second = new HistoryModel();
		HistoryModel home = new HistoryModel();
		rp.getHistories().add(first);
		rp.getHistories().add(second);
		rp.getHomeHistories().add(home);
		assertSame(second, rp.getLatestHm());
		assertSame(home, rp.getHomeLatestHm());

		rp.getHistories().remove(rp.getHistories().size() - 1); // back
		assertSame(first, rp.getLatestHm());
		rp.getHistories().clear();
		rp.getHomeHistories().clear();
		// an empty stack gives a model of no report type: the report screen asks before its first page is kept
		assertEquals(0, rp.getLatestHm().getReportType());
		assertNull(rp.getHomeLatestHm().getReportId());

		rp.setBottomBarH(96); // measured by the report screen, read by the directory
		assertEquals(96, rp.getBottomBarHeight(null));
	}
}

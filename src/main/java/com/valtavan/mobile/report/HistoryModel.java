package com.valtavan.mobile.report;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.ixrotor.mobile.inputreport.engine.NormalInputReportEngine;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 历史的MODEL类：用于缓存视图的生成时所有相关要素
 */
public class HistoryModel {

	public static float MAX_ZOOMIN = 3f;

	public static float MIN_ZOOMOUT = 0.3f;

	// 当前页码
	private int currentPage = 1;

	// 当前报表总页码
	private int pageCount = 1;

	// 历史的报表视图
	private View reportView;

	// 历史的查询参数视图
	private View queryView = null;

	// 缩放比例
	private float zoomData = 1;
	// 初始缩放比例
	private float initZoomData = 1;

	public void addFlashCharts() {
		if (flashCharts != null && flashCharts.size() > 0) {
			Set<WebView> keys = flashCharts.keySet();
			Iterator<WebView> it = keys.iterator();

			while (it.hasNext()) {
				WebView key = it.next();
				AbsoluteLayout parent = flashCharts.get(key);
				parent.addView(key);
			}
		}
	}

	public void removeFlashCharts() {
		if (flashCharts != null && flashCharts.size() > 0) {
			Set<WebView> keys = flashCharts.keySet();
			Iterator<WebView> it = keys.iterator();

			while (it.hasNext()) {
				WebView key = it.next();
				AbsoluteLayout parent = flashCharts.get(key);
				parent.removeView(key);
			}
		}
	}

	/**
	 * 历史报表类型标识
	 */
	public static final byte FROM_HREF = 1;

	/**
	 * 历史报表类型标识
	 */
	public static final byte FROM_NOT_HREF = 0;

	/**
	 * 历史报表类型标识
	 */
	public static final byte FROM_NOT_HREF_AND_ROWINPUT = 2;

	// 历史报表的类型
	private byte reportType;

	// 历史报表的JSONOBJ数据
	private JSONObject reportJsonObj;

	private String reportId;

	// 历史报表的格式
	private byte history_format = 0;

	/**
	 * 普通格式报表引擎
	 * 
	 */
	private NormalInputReportEngine inputEngine = null;

	/**
	 * 报表视图的逻辑处理器
	 */
	private ReportViewManager reportManager = null;

	/**
	 * 非超链录入报表的逻辑处理器
	 */
	private InputReportViewManager inputReportManager = null;

	// 图形类型的控件集合
	private Map<WebView, AbsoluteLayout> flashCharts = null;

	private String reportName;

	private String hasQuery;

	// 报表截屏的所有的Bitmap对象的集合
	private List<Bitmap> allBitmaps = null;

	// 报表截屏的链接名称
	private String linkName;
	// 报表截屏的链接URL
	private String linkUrl;
	
	//报表查询参数信息
	private String queryInfo = null;

	public View getReportView() {
		return reportView;
	}

	public void setReportView(View reportView) {
		this.reportView = reportView;
	}

	public byte getReportType() {
		return reportType;
	}

	public void setReportType(byte reportType) {
		this.reportType = reportType;
	}

	public JSONObject getReportJsonObj() {
		return reportJsonObj;
	}

	public void setReportJsonObj(JSONObject reportJsonObj) {
		this.reportJsonObj = reportJsonObj;
	}

	public float getZoomData() {
		return zoomData;
	}

	public void setZoomData(float zoomData) {
		this.zoomData = zoomData;
	}

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public byte getHistory_format() {
		return history_format;
	}

	public void setHistory_format(byte history_format) {
		this.history_format = history_format;
	}

	public Map<WebView, AbsoluteLayout> getFlashCharts() {
		return flashCharts;
	}

	public void setFlashCharts(Map<WebView, AbsoluteLayout> flashCharts) {
		this.flashCharts = flashCharts;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getHasQuery() {
		return hasQuery;
	}

	public void setHasQuery(String hasQuery) {
		this.hasQuery = hasQuery;
	}

	public List<Bitmap> getAllBitmaps() {
		return allBitmaps;
	}

	public void setAllBitmaps(List<Bitmap> allBitmaps) {
		this.allBitmaps = allBitmaps;
	}

	public String getLinkName() {
		return linkName;
	}

	public void setLinkName(String linkName) {
		this.linkName = linkName;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public NormalInputReportEngine getInputEngine() {
		return inputEngine;
	}

	public void setInputEngine(NormalInputReportEngine inputEngine) {
		this.inputEngine = inputEngine;
	}

	public ReportViewManager getReportManager() {
		return reportManager;
	}

	public void setReportManager(ReportViewManager reportManager) {
		this.reportManager = reportManager;
	}

	public View getQueryView() {
		return queryView;
	}

	public void setQueryView(View queryView) {
		this.queryView = queryView;
	}

	public InputReportViewManager getInputReportManager() {
		return inputReportManager;
	}

	public void setInputReportManager(
			InputReportViewManager inputReportManager) {
		this.inputReportManager = inputReportManager;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public String getQueryInfo() {
		return queryInfo;
	}

	public void setQueryInfo(String queryInfo) {
		this.queryInfo = queryInfo;
	}

	public float getInitZoomData() {
		return initZoomData;
	}

	public void setInitZoomData(float initZoomData) {
		this.initZoomData = initZoomData;
	}

}

/*
 * Shows an input report inside a long-press view and keeps a shared history of the screens opened
 * from it. generateReport (or link2InputActivity) parses a JSON descriptor and starts
 * generateReportViewThread. That worker gets the report JSON in one of three ways, chosen by the
 * net state in ReportProperty: an HTTP post while online, an asset file in inner-demo mode, or an
 * SD-card cache while offline. Worker threads send their results to reportViewHandler. Because
 * that Handler is bound to the constructing thread's looper, it builds the query form or input
 * engine view on that thread and pushes a HistoryModel. Zoom, paging, back, query and submit all
 * act on the top entry of the home or normal history list, chosen by homeForward. Any of these
 * calls needs generateReport to have run first and the chosen list to be non-empty.
 */
package com.valtavan.mobile.report;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavan.mobile.component.WaitPanel;
import com.valtavan.mobile.listener.HrefListener;
import com.valtavan.mobile.listener.QueryListener;
import com.valtavan.mobile.listener.ReportLoadedListener;
import com.valtavan.mobile.listener.ZoomListener;
import com.valtavan.mobile.net.Client;
import com.valtavan.mobile.offlineinput.NormalInputService;
import com.valtavan.mobile.rowinput.GeeznRowInputUtil;
import com.valtavan.mobile.rowinput.RowInputOperRecord;
import com.valtavan.mobile.rowinput.RowInputReportCache;
import com.valtavan.mobile.rowinput.RowReportParams;
import com.valtavan.mobile.util.GeeznLog;
import com.valtavan.mobile.v4.V4ArgRaqBackInfo;
import com.valtavan.mobile.v4.V4IntentParam;
import com.valtavan.tab.InputReportActivity;
import com.valtavan.tab.ReportActivity;
import com.ixrotor.mobile.inputreport.engine.NormalInputReportEngine;
import com.ixrotor.mobile.service.ReportProperty;
import com.ixrotor.mobile.util.Base64Util;
import com.ixrotor.mobile.util.FileOperator;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputReportViewManager {

	protected static final String								TAG							= "inputReportViewManager";
	private Activity											activity					= null;
	private LayoutInflater										inflater					= null;

	/**
	 * Shown by submitInputDataThread and dismissed by inputSubHandler once the submit result
	 * arrives.
	 */
	ProgressDialog												waitDialog					= null;
	private String												reportId;
	private String												reportInfo					= null;
	/**
	 * Parsed descriptor for the current load. When it has a "reportData" key,
	 * generateReportViewThread takes the link path and skips fetching.
	 */
	private JSONObject											generateReportViewJsonObj	= null;
	private String												userName;
	private String												passWord;

	/**
	 * Pixel size read from the descriptor. It sizes the layouts built here and drives setInitRate,
	 * and changeViewSize replaces it.
	 */
	private int													w;
	private int													h;

	/**
	 * Set from the server's "resname" after a query, link or load. submit and the offline save on
	 * submit failure use it as the report name.
	 */
	private String												rptName						= null;
	private String												resName						= null;
	private LongPressView								reportView					= null;
	private String												appPath;

	private LinearLayout										loadingView					= null;
	/**
	 * True while a query form is on top. zoomIn, zoomOut and the long-press copy do nothing while
	 * it is set.
	 */
	private boolean												isQueryViewShowing			= false;
	private String												reportAction;
	/**
	 * Picks the history list every method reads and writes: the home list when true, the normal
	 * list when false.
	 */
	public boolean												homeForward					= false;
	private JSONObject											reportParams;
	private String												paramUrl;
	private HrefListener								hrefListener				= null;
	private QueryListener								queryListener				= null;
	private ZoomListener								zoomListener				= null;
	private ReportLoadedListener						reportLoadListener			= null;

	/**
	 * Message codes for reportViewHandler; SUB_SUCCESS and SUB_FAIL are used only by
	 * inputSubHandler. Messages to errorHandler leave what at 0, but that handler ignores it.
	 */
	private final static byte									GENERATE_REPORT_VIEW		= 0;
	private final static byte									SUB_SUCCESS					= 1;
	private final static byte									SUB_FAIL					= 2;
	private final static byte									LINK_REPORT					= 3;
	private final static byte									QUERY_REPORT				= 4;

	private final static byte									OPEN_SITE					= 5;

	/**
	 * Background image address taken from prop.rBackImg and passed to drawEngine. It keeps its
	 * last value until a later load supplies a new one.
	 */
	String														rIUrl						= "";

	/**
	 * Query JSON of the current filter. It is reset to null on a fresh load or link, stored into
	 * new history entries, and its hashCode names cached query results.
	 */
	private String												currentFilterInfo			= null;

	/**
	 * Built when the V4 query-first response arrives. reportViewHandler then attaches the drawn
	 * engine, and submitV4 reads both.
	 */
	private V4ArgRaqBackInfo									v4BackInfo					= null;

	/**
	 * The Handler fields are created along with the object, so it must be built on a thread that
	 * has a Looper, normally the UI thread.
	 */
	public InputReportViewManager(Activity activity) {
		this.activity = activity;
		inflater = activity.getLayoutInflater();
	}

	public String getAppPath() {
		return appPath;
	}

	/**
	 * Returns the container view at once, before any data arrives; the worker thread fills it
	 * later through reportViewHandler. If the descriptor cannot be parsed, the JSONException is
	 * only logged. The method then returns whatever reportView holds, which is null on a first
	 * call that fails before the view is created.
	 */
	public View generateReport(String reportInfo) {
		currentFilterInfo = null;
		try {
			this.reportInfo = reportInfo;
			generateReportViewJsonObj = new JSONObject(reportInfo);
			reportId = generateReportViewJsonObj.optString("reportId");
			appPath = ReportProperty.getInstance().getHost();
			w = generateReportViewJsonObj.optInt("w");
			h = generateReportViewJsonObj.optInt("h");
			userName = generateReportViewJsonObj.optString("userName");
			passWord = generateReportViewJsonObj.optString("passWord");
			homeForward = generateReportViewJsonObj.optBoolean("homeForward", false);
			reportAction = generateReportViewJsonObj.optString("action");
			reportParams = generateReportViewJsonObj.optJSONObject("reportParams");
			// Flattened form of reportParams. The online fetch appends it to the request and uses
			// it to build the cache file name.
			paramUrl = GeeznRowInputUtil.params2String(reportParams);
			String isFromLink = generateReportViewJsonObj.optString("isFromLink");
			// Only a descriptor marked isFromLink "1" keeps the existing history, so back can
			// return to the report the link came from. Every other open starts a fresh stack.
			if (!"1".equals(isFromLink)) {
				ReportProperty.getInstance().getHistories().clear();
			}
			reportView = new LongPressView(activity);
			// Returning false leaves the long click unconsumed. The screenshot copy is skipped
			// while a query form is showing.
			reportView.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					if (!isQueryViewShowing) {
						ReportViewUtil.getInstance().copyScreenPicter(activity, reportView);
						Toast.makeText(activity, "报表已复制", Toast.LENGTH_SHORT).show();
					}
					return false;
				}
			});
			reportView.setBackgroundColor(Color.WHITE);
			// Unlike the optInt reads above, getInt throws when w or h is missing. The catch then
			// skips the wait image and the load thread.
			reportView.setLayoutParams(new FrameLayout.LayoutParams(generateReportViewJsonObj.getInt("w"), generateReportViewJsonObj.getInt("h")));
			// The wait image goes in before the thread starts so it shows during the fetch. Each
			// handler branch later clears it with removeAllViews.
			addWaitImage();
			generateReportViewThread();
		} catch (JSONException e) {
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
		}
		return reportView;
	}

	/**
	 * Input reports have a single page, so that branch does nothing; normal reports pass the page
	 * to their own manager. An empty history list makes get(size - 1) throw.
	 */
	public void generateReportWithPageNum(int page) {
		HistoryModel lastHm;
		if (homeForward) {
			lastHm = ReportProperty.getInstance().getHomeHistories().get(ReportProperty.getInstance().getHomeHistories().size() - 1);
		} else {
			lastHm = ReportProperty.getInstance().getHistories().get(ReportProperty.getInstance().getHistories().size() - 1);
		}
		byte reportType = lastHm.getReportType();
		if (reportType == ReportProperty.V5_REPORT_INPUT) {
			
		} else if (reportType == ReportProperty.V5_REPORT_NORMAL) {
			ReportViewManager manager = lastHm.getReportManager();
			manager.generateReportWithPageNum(page);
		}
	}

	/**
	 * Input reports and unknown types report page 1; only normal reports ask their manager.
	 */
	public int getCurrentPage() {
		int page = 1;
		HistoryModel lastHm;
		if (homeForward) {
			lastHm = ReportProperty.getInstance().getHomeHistories().get(ReportProperty.getInstance().getHomeHistories().size() - 1);
		} else {
			lastHm = ReportProperty.getInstance().getHistories().get(ReportProperty.getInstance().getHistories().size() - 1);
		}
		byte reportType = lastHm.getReportType();
		if (reportType == ReportProperty.V5_REPORT_INPUT) {
			page = 1;
		} else if (reportType == ReportProperty.V5_REPORT_NORMAL) {
			page = lastHm.getReportManager().getCurrentPage();
		}
		return page;
	}

	/**
	 * Follows the same rule as getCurrentPage: only normal reports can have more than one page.
	 */
	public int getPageCount() {
		int pageCount = 1;
		HistoryModel lastHm;
		if (homeForward) {
			lastHm = ReportProperty.getInstance().getHomeHistories().get(ReportProperty.getInstance().getHomeHistories().size() - 1);
		} else {
			lastHm = ReportProperty.getInstance().getHistories().get(ReportProperty.getInstance().getHistories().size() - 1);
		}
		byte reportType = lastHm.getReportType();
		if (reportType == ReportProperty.V5_REPORT_INPUT) {
			pageCount = 1;
		} else if (reportType == ReportProperty.V5_REPORT_NORMAL) {
			pageCount = lastHm.getReportManager().getPageCount();
		}
		return pageCount;
	}

	/**
	 * Multiplies the stored rate by 1.25 and tells the listener whether one more step would reach
	 * 3.1 times the initial rate. From an initial rate of 1.0, the calls give 1.25, 1.5625, 1.953,
	 * 2.441 and 3.052. Only on the fifth call does 3.052 × 1.25 ≈ 3.81 reach 3.1, so canZoomIn
	 * becomes "0". The method applies the new rate either way; the flag only informs the listener.
	 */
	public void zoomIn() {
		if (!isQueryViewShowing) {
			HistoryModel hm;
			if (homeForward) {
				hm = ReportProperty.getInstance().getHomeHistories().get(ReportProperty.getInstance().getHomeHistories().size() - 1);
			} else {
				hm = ReportProperty.getInstance().getHistories().get(ReportProperty.getInstance().getHistories().size() - 1);
			}
			byte reportType = hm.getReportType();
			if (reportType == ReportProperty.V5_REPORT_INPUT) {
				try {
					NormalInputReportEngine engine = hm.getInputEngine();
					if (engine != null) {
						String info = "{\"canZoomIn\":\"1\",\"canZoomOut\":\"1\"}";
						JSONObject obj = new JSONObject(info);
						float rate = hm.getZoomData();
						rate = (float) (rate * 1.25);
						if (rate * 1.25 >= hm.getInitZoomData() * 3.1) {
							obj.put("canZoomIn", "0");
						}
						engine.zoomChanger(rate);
						hm.setZoomData(rate);
						if (zoomListener != null) {
							zoomListener.onZoom(obj.toString());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
				}
			} else if (reportType == ReportProperty.V5_REPORT_NORMAL) {
				ReportViewManager manager = hm.getReportManager();
				if (manager != null) {
					manager.zoomInReport();
				}
			}
		}
	}

	/**
	 * Mirrors zoomIn with a factor of 0.8 and a floor of 0.3 times the initial rate. From 1.0 the
	 * calls give 0.8, 0.64, 0.512, 0.4096 and 0.328. On the fifth call 0.328 × 0.8 ≈ 0.262 is at
	 * or below 0.3, so canZoomOut becomes "0".
	 */
	public void zoomOut() {
		if (!isQueryViewShowing) {
			HistoryModel hm;
			if (homeForward) {
				hm = ReportProperty.getInstance().getHomeHistories().get(ReportProperty.getInstance().getHomeHistories().size() - 1);
			} else {
				hm = ReportProperty.getInstance().getHistories().get(ReportProperty.getInstance().getHistories().size() - 1);
			}
			byte reportType = hm.getReportType();
			if (reportType == ReportProperty.V5_REPORT_INPUT) {
				try {
					NormalInputReportEngine engine = hm.getInputEngine();
					if (engine != null) {
						String info = "{\"canZoomIn\":\"1\",\"canZoomOut\":\"1\"}";
						JSONObject obj = new JSONObject(info);
						float rate = hm.getZoomData();
						rate = (float) (rate * 0.8);
						if (rate * 0.8 <= 0.3 * hm.getInitZoomData()) {
							obj.put("canZoomOut", "0");
						}
						engine.zoomChanger(rate);
						hm.setZoomData(rate);
						if (zoomListener != null) {
							zoomListener.onZoom(obj.toString());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
				}
			} else if (reportType == ReportProperty.V5_REPORT_NORMAL) {
				ReportViewManager manager = hm.getReportManager();
				manager.zoomOutReport();
			}
		}
	}

	/**
	 * Submits only when the top entry has an engine and its own input check passes; otherwise
	 * nothing happens and nothing is reported. The report type is not checked here.
	 */
	public void submit(JSONObject params) {
		HistoryModel hm;
		if (homeForward) {
			hm = ReportProperty.getInstance().getHomeHistories().get(ReportProperty.getInstance().getHomeHistories().size() - 1);
		} else {
			hm = ReportProperty.getInstance().getHistories().get(ReportProperty.getInstance().getHistories().size() - 1);
		}
		NormalInputReportEngine engine;
			engine = hm.getInputEngine();
			if (engine != null && engine.checkInputValue()) {
				submitInputDataThread(params);
			}
	}

	/**
	 * Blocking post that returns the raw response. Only reportId is taken from the argument;
	 * credentials and session come from ReportProperty. Any exception, such as a missing reportId,
	 * yields an empty string.
	 */
	public String getBarInfo(String reportInfo) {
		String rlt = "";
		try {
			JSONObject obj = new JSONObject(reportInfo);
			String appPath = ReportProperty.getInstance().getHost();
			String reportId = obj.getString("reportId");
			String url = appPath + "/RqMobileServlet" + ";jsessionid=" + ReportProperty.getInstance().getJsessionid() + "?action=" + Base64Util.encode("getBarInfo") + "&resid=" + Base64Util.encode(reportId) + "&username=" + Base64Util.encode(ReportProperty.getInstance().getUserName()) + "&password=" + Base64Util.encode(ReportProperty.getInstance().getUserPassword());
			rlt = Client.getInstance().post(url);
		} catch (Exception e) {
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
		}
		return rlt;
	}

	public void showQuery() {
		// In V4 mode the server is asked again with showQry "qryFirst", which referDataUrl turns
		// into the getParamForm action.
		if (V4IntentParam.getInst().isV4()) {
			V4IntentParam.getInst().setShowQry("qryFirst");
			generateReportViewThread();
	} else {
			View queryView = null;
			HistoryModel hm;
			if (homeForward) {
				hm = ReportProperty.getInstance().getHomeLatestHm();
			} else {
				hm = ReportProperty.getInstance().getLatestHm();
			}
			byte reportType = hm.getReportType();
			if (reportType == ReportProperty.V5_REPORT_INPUT) {
				if ("1".equals(hm.getHasQuery())) {
					queryView = hm.getQueryView();
				}
				if (queryView != null) {
					// The query view is always detached first and added back only if it was
					// hidden, so each call toggles the form on or off.
					reportView.removeView(queryView);
					if (isQueryViewShowing) {
						isQueryViewShowing = false;
					} else {
						reportView.addView(queryView);
						reportView.bringChildToFront(reportView);
						isQueryViewShowing = true;
					}
				}
			} else if (reportType == ReportProperty.V5_REPORT_NORMAL) {
				ReportViewManager manager = hm.getReportManager();
				manager.showQuery();
			}
		}
	}

	/**
	 * Works out from the net state whether the report has a query form. As a side effect it sets
	 * isQueryViewShowing when the answer is yes. In online, non-V4 mode it makes a blocking
	 * getBarInfo call and also applies the log level from the reply.
	 */
	public boolean hasQuery() {
		int hasQuery = 0;
		if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_ONLINE) {
			if (V4IntentParam.getInst().isV4()) {
				hasQuery = V4IntentParam.getInst().hasQueryPanel() ? 1 : 0;
			} else {
				String bar = getBarInfo(reportInfo);
				try {
					JSONObject obj = new JSONObject(bar);
					GeeznLog.setLogLevel(obj.optString("logLevel"));
					hasQuery = obj.getInt("hasQuery");
				} catch (JSONException e) {
					GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
				}
			}
		} else if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_INNER_DEMO) {
			// Demo mode reads the "islml" value from the report's bundled text file; only a
			// JSONException is caught here.
			String filePath = OffLineManager.innerDemo_getTxtFileName(activity, reportId, (byte) 0, -1);
			String demoData = FileOperator.readFile(activity, filePath);
			try {
				hasQuery = Integer.parseInt((new JSONObject(demoData)).getString("islml"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_OFFLINE) {
			boolean rlt = OffLineManager.offLine_hasQuery(appPath, reportId);
			if (rlt) {
				hasQuery = 1;
			}
		}
		if (hasQuery == 1) {
			isQueryViewShowing = true;
		}
		return hasQuery == 1;
	}

	public String getReportName() {
		HistoryModel latestHm;
		if (homeForward) {
			latestHm = ReportProperty.getInstance().getHomeLatestHm();
		} else {
			latestHm = ReportProperty.getInstance().getLatestHm();
		}
		return latestHm.getReportName();
	}

	/**
	 * The fetch runs on a worker thread, and the UI is changed only through errorHandler and
	 * reportViewHandler. queryListener.onQuery is called on that worker thread, not on the UI
	 * thread.
	 */
	public void queryReport(String queryInfo) {
		currentFilterInfo = queryInfo;
		isQueryViewShowing = false;
		addWaitImage();
		new Thread() {
			public void run() {
				try {
					HistoryModel hm;
					if (homeForward) {
						hm = ReportProperty.getInstance().getHomeLatestHm();
					} else {
						hm = ReportProperty.getInstance().getLatestHm();
					}
					String rId = hm.getReportId();
					String totalReport = null;
					if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_ONLINE) {
						String url = appPath + "/RqMobileServlet" + ";jsessionid=" + ReportProperty.getInstance().getJsessionid() + "?action=" + Base64Util.encode("GETREPORTDATA") + "&resid=" + Base64Util.encode(rId);
						url += "&resType=8";
						url += "&isFromArg=dHJ1ZQ,,&qryType=commonJson";
						// The online query sends the filter JSON as qryJson. A null
						// currentFilterInfo would throw here and end in the error toast.
						url += "&qryJson=" + Base64Util.encode(currentFilterInfo.toString()) + "&username=" + Base64Util.encode(ReportProperty.getInstance().getUserName()) + "&password=" + Base64Util.encode(ReportProperty.getInstance().getUserPassword());
						totalReport = Client.getInstance().post(url);
						Log.d("InputReportViewManager>>>>after query>>", totalReport);
						if (ReportProperty.getInstance().getAutoSave() == 1 && ReportProperty.getInstance().getNetState() == ReportProperty.NET_ONLINE) {
							// Auto-save names the file <resid>_<filter hashCode>_1.txt; for
							// example, reportId r1 with hash -42 gives r1_-42_1.txt. The offline
							// branch below builds the same name, so only an identical filter
							// string finds its cached result.
							OffLineManager.offLine_writeTxt2SDCard(totalReport, rId + "_" + currentFilterInfo.hashCode() + "_1.txt", appPath);
						}
					} else if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_INNER_DEMO) {
						String reportId = hm.getReportId();
						String txtName = OffLineManager.innerDemo_getTxtFileName(activity, reportId, (byte) 2, -1);
						if (txtName != null && !"".equals(txtName))
							totalReport = FileOperator.readFile(activity, txtName);
						else {
							totalReport = "{\"isError\":\"1\",\"errorInfo\":\"该查询条件没有结果数据\"}";
						}
					} else if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_OFFLINE) {
						if (!OffLineManager.offLine_hasQueryResult(appPath, rId, currentFilterInfo)) {
							Message msg = new Message();
							msg.obj = "没有当前条件的离线查询结果";
							errorHandler.sendMessage(msg);
							return;
						} else {
							String txt = rId + "_" + currentFilterInfo.hashCode() + "_1.txt";
							totalReport = OffLineManager.offLine_readTxtFromSDCard(appPath, txt);
						}

					} 
					// If the net state matches none of the three branches, totalReport stays null
					// and this parse throws into the error toast.
					JSONObject totalReportObj = new JSONObject(totalReport);
					if (totalReportObj.has("isError")) {
						String isError = totalReportObj.getString("isError");
						if ("1".equals(isError)) {
							String errorInfo = totalReportObj.getString("errorInfo");
							Message msg = new Message();
							msg.obj = errorInfo;
							errorHandler.sendMessage(msg);
							return;
						}
					}
					String isQuery = totalReportObj.getString("islml");
					rptName = totalReportObj.getString("resname");
					hm.setReportName(rptName);
					JSONObject reportResultJsonObj = null;
					float initRate = 1f;
					// Only a finished report ("islml" of "0") carries result data and a scale. For
					// a query form, linkJson stays null and the rate stays 1.
					if ("0".equals(isQuery)) {
						reportResultJsonObj = totalReportObj.getJSONObject("result");
						initRate = setInitRate(totalReportObj.getJSONObject("prop"), reportResultJsonObj);
						if (totalReportObj.getJSONObject("prop").has("rBackImg")) {
							rIUrl = totalReportObj.getJSONObject("prop").getString("rBackImg");
						}
					}
					Message msg = new Message();
					msg.what = QUERY_REPORT;
					// The linkJson placeholder in this string is replaced by the result object
					// below. reportViewHandler's QUERY_REPORT branch swaps the view of the
					// existing top history entry instead of pushing a new one.
					String historyInfo = "{\"reportId\":\"" + hm.getReportId() + "\",\"linkName\":\"" + hm.getLinkName() + "\",\"reportType\":\"" + ReportProperty.V5_REPORT_INPUT + "\",\"linkJson\":\"\",\"isQuery\":\"" + isQuery + "\",\"pageCount\":\"1\"" + ", \"initRate\":\"" + initRate + "\"}";
					if (queryListener != null) {
						queryListener.onQuery("{\"rptName\":\"" + rptName + "\",\"reportType\":\"" + ReportProperty.V5_REPORT_INPUT + "\"}");
					}
					JSONObject jsonO = new JSONObject(historyInfo);

					jsonO.put("linkJson", reportResultJsonObj);

					msg.obj = jsonO;
					reportViewHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
					Message msg = new Message();
					msg.obj = e.getLocalizedMessage() == null ? "" : e.getLocalizedMessage();
					errorHandler.sendMessage(msg);
				}
			}
		}.start();

	}

	/**
	 * The view is cleared on the calling thread and the fetch runs on a worker;
	 * hrefListener.onHref is called on that worker thread.
	 */
	public void href(final String hrefLocation) {
		currentFilterInfo = null;
		reportView.removeAllViews();
		addWaitImage();
		Log.d(TAG, "href>>" + hrefLocation);
		new Thread() {
			public void run() {
				try {
					String linkResult = null;
					if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_ONLINE) {
						String postUrl = appPath + "/RqMobileServlet" + ";jsessionid=" + ReportProperty.getInstance().getJsessionid() + "?action=" + Base64Util.encode("openGeeznLink") + "&url=" + Base64Util.encode(hrefLocation) + "&username=" + Base64Util.encode(ReportProperty.getInstance().getUserName()) + "&password=" + Base64Util.encode(ReportProperty.getInstance().getUserPassword());
						linkResult = Client.getInstance().post(postUrl);
						if (ReportProperty.getInstance().getAutoSave() == 1 && ReportProperty.getInstance().getNetState() == ReportProperty.NET_ONLINE) {
							String linkName = hrefLocation;
							if (linkName.startsWith("http://")) {
								linkName = hrefLocation.substring(hrefLocation.lastIndexOf("/") + 1);
							}
							if (isInTxtDir(appPath, linkName + ".txt")) {
								OffLineManager.offLine_writeTxt2SDCard(linkResult, linkName + ".txt", appPath);
							}
						}
					} else if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_INNER_DEMO) {
						String filePath = OffLineManager.innerDemo_getTxtFileName(activity, hrefLocation, (byte) 0, -1);
						linkResult = FileOperator.readFile(activity, filePath);
					} else if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_OFFLINE) {
						String linkName = hrefLocation;
						if (linkName.startsWith("http://")) {
							linkName = linkName.substring(linkName.lastIndexOf("/") + 1);
						}
						// Offline lookup uses the same file name. When the file is rejected or
						// absent, linkResult stays null and the parse below throws into the error
						// toast.
						if (isInTxtDir(appPath, linkName + ".txt")) {
							linkResult = OffLineManager.offLine_readTxtFromSDCard(appPath, linkName + ".txt");
						}
					}
					JSONObject linkJson = new JSONObject(linkResult);
					// rptName takes the /<resname>.raq form here, unlike the other loaders, which
					// store resname without changes.
					rptName = "/" + linkJson.optString("resname") + ".raq";
					GeeznLog.setLogLevel(linkJson.optString("logLevel"));
					String isQuery = "0";
					// The link JSON can carry either "islml" as "0"/"1" or "isLml" as
					// "true"/"false". Neither key means a plain report ("0").
					if (linkJson.has("islml")) {
						isQuery = linkJson.getString("islml");
					} else if (linkJson.has("isLml")) {
						if (linkJson.getString("isLml").equals("true")) {
							isQuery = "1";
						} else {
							isQuery = "0";
						}
					}
					// A reply with isShortLink "false" is treated as an external page. The
					// OPEN_SITE branch opens the href in a browser through ACTION_VIEW and records
					// no history.
					if ("false".equals(linkJson.optString("isShortLink"))) {
						JSONObject historyInfo = new JSONObject("{\"linkName\":\"" + hrefLocation + "\",\"reportId\":\"" + "" + "\",\"reportType\":\"" + ReportProperty.V5_REPORT_INPUT + "\",\"linkJson\":\"" + "" + "\",\"isQuery\":\"" + "0" + "\",\"pageCount\":\"" + "" + "\"" + ",\"initRate\":\"1.0\"}");
						Message msg = new Message();
						msg.what = OPEN_SITE;
						msg.obj = historyInfo;
						reportViewHandler.sendMessage(msg);
				} else {
					byte resType = Byte.valueOf(linkJson.getString("restype"));
					final String resId = linkJson.getString("resid");
						if (hrefListener != null) {
							hrefListener.onHref(getHrefListenerInfo(linkJson));
					}
					JSONObject reportResultJson;
					// In demo mode the link file itself holds prop and result; the server reply
					// nests them one level deeper under "result".
					if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_INNER_DEMO) {
						reportResultJson = linkJson;
					} else {
						reportResultJson = linkJson.getJSONObject("result");
					}
						String historyInfo = "{\"linkName\":\"" + hrefLocation + "\",\"reportId\":\"" + resId + "\",\"reportType\":\"" + resType + "\",\"linkJson\":\"" + "" + "\",\"isQuery\":\"" + isQuery + "\",\"reportName\":" + JSONObject.quote(linkJson.getString("resname")) + ",\"pageCount\":\"" + "1\"" + ",\"initRate\":\"1.0\"}";
					JSONObject linkJsonObj = new JSONObject(historyInfo);
					// A report reply gets a fitted initial rate and its page count. A query-form
					// reply instead stores its "result" string as queryString for
					// QueryViewHandler.
					if ("0".equals(isQuery)) {
						JSONObject propJson = reportResultJson.getJSONObject("prop");
						JSONObject reportJson = reportResultJson.getJSONObject("result");
						float initRate = setInitRate(propJson, reportJson);
						if (propJson.has("rBackImg")) {
							rIUrl = propJson.getString("rBackImg");
						}
							linkJsonObj.put("initRate", initRate);
							linkJsonObj.put("pageCount", getPageCountFromReportJson(linkJson, resType));
						} else if ("1".equals(isQuery)) {
						linkJsonObj.put("queryString", reportResultJson.getString("result"));
					}
					linkJsonObj.put("reportData", reportResultJson);
					// Everything after the first "?" is kept as herfJson and passed on to a normal
					// report manager. For example, a.raq?x=1&y=2 gives x=1&y=2.
					if (hrefLocation.contains("?")) {
						linkJsonObj.put("herfJson", hrefLocation.substring(hrefLocation.indexOf("?") + 1, hrefLocation.length()));
					}
						Message msg = new Message();
						msg.what = LINK_REPORT;
						msg.obj = linkJsonObj;
						reportViewHandler.sendMessage(msg);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e1));
					Message msg = new Message();
					msg.obj = e1.getLocalizedMessage() == null ? "" : e1.getLocalizedMessage();
					errorHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Loads a linked report into the existing container without clearing the history or the
	 * current views; addWaitImage just puts the spinner on top. reportView must already exist from
	 * generateReport. When linkInfo has "reportData", the worker skips fetching and takes the link
	 * path.
	 */
	public void link2InputActivity(JSONObject linkInfo) {
		try {
			reportInfo = linkInfo.toString();
			generateReportViewJsonObj = linkInfo;
			// The "host" value is copied under "appPath" before RowReportParams parses the object,
			// so that parser sees the host under that name.
			linkInfo.put("appPath", linkInfo.optString("host"));
			RowReportParams.getInst().parseJsonParam2Self(linkInfo);
			reportId = generateReportViewJsonObj.optString("reportId");
			reportAction = generateReportViewJsonObj.optString("action");
			reportParams = generateReportViewJsonObj.optJSONObject("reportParams");
			if (activity.getClass() == InputReportActivity.class) {
				((InputReportActivity) activity).updateReportName(generateReportViewJsonObj.optString("reportName"));
		} else {
			ReportActivity ra = (ReportActivity) activity;
			ra.setReportName(generateReportViewJsonObj.optString("reportName"));
		}
			paramUrl = GeeznRowInputUtil.params2String(reportParams);
			addWaitImage();
			generateReportViewThread();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when the caller should leave the screen and false when the step was handled
	 * here. In V4 mode it only clears the history and returns true. If GeeznRowInputUtil handles
	 * the back action itself, it returns false at once. Otherwise the second-to-last entry's view
	 * is restored and the top entry removed. With one entry or none, the list is cleared and true
	 * is returned.
	 */
	public boolean back() {
		boolean z = true;
		if (V4IntentParam.getInst().isV4()) {
			ReportProperty.getInstance().getHistories().clear();
	} else {
			if (GeeznRowInputUtil.dealBackAction())
				return false;
			z = false;
			
		HistoryModel lastHm;
		if (homeForward) {
			if (ReportProperty.getInstance().getHomeHistories().size() <= 1) {
				ReportProperty.getInstance().getHomeHistories().clear();
				return true;
			}
			lastHm = ReportProperty.getInstance().getHomeHistories().get(ReportProperty.getInstance().getHomeHistories().size() - 2);
		} else {
			if (ReportProperty.getInstance().getHistories().size() <= 1) {
				ReportProperty.getInstance().getHistories().clear();
				return true;
			}
			lastHm = ReportProperty.getInstance().getHistories().get(ReportProperty.getInstance().getHistories().size() - 2);
		}
		isQueryViewShowing = false;
		reportView.removeAllViews();
		byte reportType = lastHm.getReportType();
		View lastView = lastHm.getReportView();
			// A View can have only one parent, so it is detached from wherever it was shown before
			// addView; otherwise addView throws.
			android.view.ViewParent parentView = lastView.getParent();
		if (parentView != null) {
			((ViewGroup) lastView.getParent()).removeView(lastView);
		}
		reportView.addView(lastView);
		if (homeForward) {
			ReportProperty.getInstance().getHomeHistories().remove(ReportProperty.getInstance().getHomeHistories().size() - 1);
		} else {
			ReportProperty.getInstance().getHistories().remove(ReportProperty.getInstance().getHistories().size() - 1);
		}
		// Listeners get the restored entry's bar and zoom state so the toolbar matches it. Input
		// entries always report one page.
		if (hrefListener != null) {
			String barInfo = null;
			if (reportType == ReportProperty.V5_REPORT_NORMAL) {
				String pageCount = lastHm.getReportManager().getPageCount() + "";
				barInfo = "{\"reportName\":" + JSONObject.quote(lastHm.getReportName()) + ",\"reportType\":\"" + lastHm.getReportType() + "\",\"currentPage\":\"" + getCurrentPage() + "\",\"hasQuery\":\"" + lastHm.getHasQuery() + "\", \"pageCount\":\"" + pageCount + "\"}";
			} else if (reportType == ReportProperty.V5_REPORT_INPUT) {
					barInfo = "{\"reportName\":" + JSONObject.quote(lastHm.getReportName()) + ",\"reportType\":\"" + lastHm.getReportType() + "\",\"currentPage\":\"1\",\"hasQuery\":\"" + lastHm.getHasQuery() + "\", \"pageCount\":\"1\"}";
			}
				hrefListener.onHref(barInfo);
		}
		if (zoomListener != null) {
			String info = "{\"canZoomIn\":\"1\",\"canZoomOut\":\"1\"}";
			try {
				JSONObject obj = new JSONObject(info);
				float currZoomData = lastHm.getZoomData();
				float initData = lastHm.getInitZoomData();
				// These flags come from the stored rate, not from a prediction of the next step.
				// For example, with an initial rate of 1.0 and a stored rate of 3.2, canZoomIn is
				// "0". With a stored rate of 0.37, 0.37 × 0.8 = 0.296 is at or below 0.3, so
				// canZoomOut is "0".
				if (currZoomData * 0.8 <= initData * 0.3) {
					obj.put("canZoomOut", "0");
				}
				if (currZoomData >= 3.1 * initData) {
					obj.put("canZoomIn", "0");
				}
				zoomListener.onZoom(obj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
				GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
			}
		}
		}
		return z;
	}

	/**
	 * Builds the toolbar JSON for hrefListener from a link reply. A page count is looked up only
	 * for a normal report with no query form. Any missing key makes the method return null.
	 */
	private String getHrefListenerInfo(JSONObject linkJson) {
		String info = null;
		try {
			String resName = linkJson.getString("resname");
			String string;
			if (linkJson.has("islml")) {
				string = linkJson.getString("islml");
			} else {
				if ("true".equals(linkJson.getString("isLml"))) {
					string = "1";
				} else {
					string = "0";
				}
			}
			String resType = linkJson.getString("restype");
			byte type = Byte.valueOf(resType);

			String pageCount = "1";
			if (type == ReportProperty.V5_REPORT_NORMAL && "0".equals(string)) {
				pageCount = getPageCountFromReportJson(linkJson, ReportProperty.V5_REPORT_NORMAL);
			}
			info = "{\"reportName\":" + JSONObject.quote(resName) + ",\"reportType\":\"" + resType + "\",\"pageCount\":\"" + pageCount + "\",\"hasQuery\":\"" + string + "\"}";
		} catch (Exception e) {
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
		}
		return info;
	}

	/**
	 * The page count sits at result.result.rs.pAN in a normal report reply. Any other type, or a
	 * missing level, gives "1".
	 */
	private String getPageCountFromReportJson(JSONObject linkJson, byte reportType) {
		String pageCount = "1";
		try {
			if (reportType == ReportProperty.V5_REPORT_NORMAL) {
				pageCount = linkJson.getJSONObject("result").getJSONObject("result").getJSONObject("rs").getString("pAN");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pageCount;
	}

	/**
	 * An existing spinner is removed and re-added so it becomes the last, topmost child. If
	 * WaitPanel construction throws, a blank TextView is added in its place. That TextView is only
	 * a local, so loadingView stays null and the next call tries WaitPanel again.
	 */
	private void addWaitImage() {
		if (loadingView != null) {
			reportView.removeView(loadingView);
			reportView.addView(loadingView);
			reportView.invalidate();
		} else {
			try {
				loadingView = new WaitPanel(activity, "");
				reportView.addView(loadingView);
		} catch (Exception e) {
					TextView loadingView = new TextView(activity);
				loadingView.setText("");
				reportView.addView(loadingView);
			}
		}
	}

	/**
	 * Both paths are made canonical, so ".." parts and links are resolved before the prefix test.
	 * For example, a fileName of ../x.txt resolves outside the folder and gives false. A target
	 * equal to the folder itself also fails, because the separator is part of the prefix. An
	 * IOException counts as outside.
	 */
	private static boolean isInTxtDir(String host, String fileName) {
		try {
			String parentDir = OffLineManager.offLine_calcTxtDir(host);
			File base = new File(parentDir).getCanonicalFile();
			File target = new File(parentDir + fileName).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Prefers <resId>_query.txt, the saved query form, over <resId>.txt, the saved report. It
	 * returns null when neither exists, in which case the read below gets a null name.
	 */
	private static String offLine_getReportFileName(String host, String resId) {
		String parentDir = OffLineManager.offLine_calcTxtDir(host);
		String queryName = resId + "_query.txt";
		File queryFile = new File(parentDir + queryName);
		if (queryFile == null || !(queryFile.exists())) {
			String reportName = resId + ".txt";
			File reportFile = new File(parentDir + reportName);
			if (reportFile == null || !(reportFile.exists())) {
				queryName = null;
			} else {
				queryName = reportName;
			}
		}

		return queryName;
	}

	/**
	 * Runs on the constructing thread's looper. It removes only the spinner held in loadingView
	 * and shows the text; String.valueOf turns a null obj into the text "null".
	 */
	private Handler	errorHandler	= new Handler() {
										@Override
										public void handleMessage(Message msg) {
											String error = String.valueOf(msg.obj);
											reportView.removeView(loadingView);
											Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
										}
									};

	/**
	 * Loads the report for the current descriptor on a worker thread and ends in exactly one of
	 * two ways: an error message, or a message to reportViewHandler. reportLoadListener.onLoad is
	 * called on this worker thread.
	 */
	private void generateReportViewThread() {
				new Thread() {
			@Override
			public void run() {
				boolean isNormal2Input = false;
				// "reportData" in the descriptor means a link already supplied the data, so online
				// and offline modes use it instead of fetching.
				if (generateReportViewJsonObj.has("reportData")) {
					isNormal2Input = true;
				}
				String reportType = String.valueOf(ReportProperty.V5_REPORT_INPUT);
						String rId = reportId;
						String totalReport = null;
						if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_ONLINE) {
							if (!isNormal2Input) {
								// Online loads try the SD-card copy named from reportId and
								// paramUrl first and post only when it is missing.
								String fileName = GeeznRowInputUtil.encodeFileName(reportId, paramUrl);
								totalReport = OffLineManager.offLine_readTxtFromSDCard(appPath, fileName);
								if (totalReport == null) {
									String url = referDataUrl(isNormal2Input, rId, reportType);

						try {
										// session id and password are masked before logging
										Log.d(TAG, "url=" + String.valueOf(url).replaceAll("(password|jsessionid)=[^&?;]*", "$1=***"));
							// A failed post shows the error and finishes the activity, so no empty
							// screen is left behind.
							totalReport = Client.getInstance().post(url);
						} catch (Exception e) {
							Message msg = new Message();
							msg.obj = e.getLocalizedMessage();
							errorHandler.sendMessage(msg);
							activity.finish();
							return;
						}
							}
					} else {
						totalReport = generateReportViewJsonObj.optString("reportData");
					}
				} else if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_INNER_DEMO) {
							totalReport = FileOperator.readFile(activity, "jsonDatas/" + rId + ".txt");
				} else if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_OFFLINE) {
							String txtName = rId;
					if (isNormal2Input) {
						totalReport = generateReportViewJsonObj.optString("reportData");
					} else {
								totalReport = OffLineManager.offLine_readTxtFromSDCard(appPath, offLine_getReportFileName(appPath, txtName));
					}
				}
				String isQuery;
						float initRate = 1f;
				String tempJson;
				JSONObject totalReportObj;
				try {
					totalReportObj = new JSONObject(totalReport);
					GeeznLog.setLogLevel(totalReportObj.optString("logLevel"));
					if (totalReportObj.has("isError")) {
						String isError = totalReportObj.getString("isError");
						if ("1".equals(isError)) {
							String errorInfo = totalReportObj.getString("errorInfo");
							Message msg = new Message();
							msg.obj = errorInfo;
							errorHandler.sendMessage(msg);
							return;
						}
					}
					// V4 query-first replies are always drawn as a report, with their argument
					// names saved for submitV4. Link data may use the "isLml" true/false form,
					// while direct loads read "islml" as-is.
					if (V4IntentParam.getInst().isQueryShow()) {
							v4BackInfo = createV4BackInfo(totalReportObj);
						isQuery = "0";
					} else if (isNormal2Input) {
						if (totalReportObj.has("isLml")) {
							if ("true".equals(totalReportObj.getString("isLml"))) {
								isQuery = "1";
							} else {
								isQuery = "0";
							}
						} else {
							isQuery = totalReportObj.optString("islml");
						}
					} else {
						isQuery = totalReportObj.optString("islml");
					}
					if ("0".equals(isQuery)) {
						try {
							// The display name is taken from the first of rptName, result.rptName
							// and result.reportName that exists; failures here are ignored.
							if (totalReportObj.has("rptName")) {
									rptName = totalReportObj.optString("rptName");
							} else if (totalReportObj.has("result") && totalReportObj.optJSONObject("result").has("rptName")) {
									rptName = totalReportObj.optJSONObject("result").optString("rptName");
							} else if (totalReportObj.has("result") && totalReportObj.optJSONObject("result").has("reportName")) {
									rptName = totalReportObj.optJSONObject("result").optString("reportName");
							}
							if (totalReportObj.has("resname")) {
									resName = totalReportObj.optString("resname");
							}
						} catch (Exception e) {

						}
							JSONObject reportResultJsonObj;
							JSONObject propJsonObj;
						String fileName = GeeznRowInputUtil.encodeFileName(reportId, reportParams);
						OffLineManager.offLine_hasFile(appPath, fileName);
						// Outside demo mode, link data wraps the real reply in one more "result"
						// level, so totalReportObj is unwrapped before reading result and prop.
						if (isNormal2Input && ReportProperty.getInstance().getNetState() != ReportProperty.NET_INNER_DEMO) {
									totalReportObj = totalReportObj.getJSONObject("result");
									reportResultJsonObj = totalReportObj.getJSONObject("result");
									propJsonObj = totalReportObj.optJSONObject("prop");
						} else {
									reportResultJsonObj = totalReportObj.getJSONObject("result");
									propJsonObj = totalReportObj.optJSONObject("prop");
								}
								// propJsonObj comes from optJSONObject, so a reply without "prop"
								// throws on the rBackImg check and ends in the error toast and
								// finish.
								initRate = setInitRate(propJsonObj, reportResultJsonObj);
						if (propJsonObj.has("rBackImg")) {
									rIUrl = propJsonObj.getString("rBackImg");
						}
						if (ReportProperty.getInstance().getAutoSave() == 1 && !isNormal2Input && ReportProperty.getInstance().getNetState() == ReportProperty.NET_ONLINE) {
									OffLineManager.offLine_writeTxt2SDCard(totalReport, rId + ".txt", appPath);
						}
								// Row-input bookkeeping is kept only for link actions or reports
								// with row blocks. It caches the reply text and records
								// result.rpt.updates for later row operations.
								if ("link".equals(reportAction)||hasBlock(totalReportObj)) {
							ReportProperty.getInstance().getRowInputList().add(new RowInputReportCache(reportId, reportParams, totalReport));
									JSONArray updates = totalReportObj.optJSONObject("result").optJSONObject("rpt").optJSONArray("updates");
							new RowInputOperRecord(reportId, reportParams, updates);
						}
					} else {
						// Auto-save stores a query form as <rId>_query.txt, the name
						// offLine_getReportFileName looks for first when offline.
						if (ReportProperty.getInstance().getAutoSave() == 1 && !isNormal2Input && ReportProperty.getInstance().getNetState() == ReportProperty.NET_ONLINE) {
							OffLineManager.offLine_writeTxt2SDCard(totalReport, rId + "_query.txt", appPath);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
					Message msg = new Message();
					msg.obj = e.getLocalizedMessage() == null ? (e.getMessage() == null ? "" : e.getMessage()) : e.getLocalizedMessage();
					errorHandler.sendMessage(msg);
					activity.finish();
					return;
				}
						tempJson = "{\"reportId\":\"" + rId + "\",\"reportName\":" + JSONObject.quote(resName) + ",\"hasQuery\":\"" + isQuery + "\",\"reportType\":\"" + ReportProperty.V5_REPORT_INPUT + "\"}";
						// resName is stored in V4IntentParam and read straight back, so the
						// history name below is that value.
						V4IntentParam.getInst().setReportName(resName);
				if (reportLoadListener != null) {
					reportLoadListener.onLoad(tempJson);
				}			
						String reportName = V4IntentParam.getInst().getReportName();
						String historyInfo = "{\"reportId\":\"" + rId + "\",\"linkName\":\"" + "" + "\",\"reportType\":\"" + reportType + "\",\"linkJson\":\"" + "" + "\",\"isQuery\":\"" + isQuery + "\",\"reportName\":" + JSONObject.quote(reportName) + ",\"pageCount\":\"" + "1\"" + ",\"initRate\":\"" + initRate + "\"}";
				JSONObject historyObj = null;
				try {
					historyObj = new JSONObject(historyInfo);
							historyObj.put("linkJson", totalReportObj);
					// A query form's "result" holds the form definition. Link data is unwrapped
					// here because the query path above did not unwrap it.
					if ("1".equals(isQuery)) {
						if (isNormal2Input) {
							if (ReportProperty.getInstance().getNetState() != ReportProperty.NET_INNER_DEMO) {
										totalReportObj = totalReportObj.getJSONObject("result");
							}
									historyObj.put("queryString", totalReportObj.getString("result"));
						} else {
									historyObj.put("queryString", totalReportObj.getString("result"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
				}
				Message msg = new Message();
				// Direct loads are drawn as GENERATE_REPORT_VIEW. Link data goes through
				// LINK_REPORT, where "restype" picks input drawing or a separate normal report
				// manager.
				if (!isNormal2Input) {
							msg.what = GENERATE_REPORT_VIEW;
				} else {
					try {
								historyObj.put("reportData", totalReportObj);
								byte restype = Byte.valueOf(totalReportObj.getString("restype"));
						if (restype == ReportProperty.V5_REPORT_INPUT) {
									historyObj.put("reportType", ReportProperty.V5_REPORT_INPUT);
						} else {
									historyObj.put("reportType", ReportProperty.V5_REPORT_NORMAL);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
							msg.what = LINK_REPORT;
				}
						msg.obj = historyObj;
						reportViewHandler.sendMessage(msg);
					}

			// True only when result.rpt.rowBlocks exists and is non-empty.
			private boolean hasBlock(JSONObject totalReportObj) {
				if (totalReportObj.has("result")) {
					JSONObject result = totalReportObj.optJSONObject("result");
					if (result.has("rpt")) {
						JSONObject rpt = result.optJSONObject("rpt");
						if (rpt.has("rowBlocks")) {
							JSONArray blockArray = rpt.optJSONArray("rowBlocks");
							if (blockArray != null && blockArray.length() > 0)
								return true;
						}
					}
				}
				return false;
			}

			// Also stores the result in the v4BackInfo field. reportViewHandler later attaches the
			// drawn engine to it, and submitV4 needs that engine.
			private V4ArgRaqBackInfo createV4BackInfo(JSONObject totalReportObj) {
					v4BackInfo = new V4ArgRaqBackInfo();
					v4BackInfo.setArgNames(totalReportObj.optJSONArray("argNames"));
					v4BackInfo.setIslml(totalReportObj.optInt("islml"));
					v4BackInfo.setLmlType(totalReportObj.optString(("lmlType")));
					v4BackInfo.setRaq(totalReportObj.optString("raq"));
					v4BackInfo.setRestype(totalReportObj.optString("restype"));
					v4BackInfo.setResult(totalReportObj.optJSONObject("result"));
				return v4BackInfo;
			}

			// Called only for online loads without supplied data. In V4 mode the action comes from
			// showQry: "qryFirst" asks for getParamForm, anything else for getReportByRaq.
			// Otherwise it is GETREPORTDATA, with paramUrl appended as-is after the encoded
			// fields. It returns null for non-V4 link data.
			private String referDataUrl(boolean isNormal2Input, String rId, String reportType) {
				String url = null;
				V4IntentParam v4param = V4IntentParam.getInst();
				if (v4param.isV4()) {
					String action;
					if ("qryFirst".equals(v4param.getShowQry())) {
								action = "getParamForm";
						} else {
								action = "getReportByRaq";
					}
							url = appPath + "/RqMobileServlet" + ";jsessionid=" + ReportProperty.getInstance().getJsessionid();
							url += "?action=" + Base64Util.encode(action);
							url += "&username=" + Base64Util.encode(ReportProperty.getInstance().getUserName());
							url += "&password=" + Base64Util.encode(ReportProperty.getInstance().getUserPassword());
							url += "&raq=" + Base64Util.encode(v4param.getRaq());
							url += "&arg=" + Base64Util.encode(v4param.getArgRaq());
							url += "&argJSON=" + Base64Util.encode(v4param.getArgJson());
				} else {
					if (!isNormal2Input) {
								url = appPath + "/RqMobileServlet" + ";jsessionid=" + ReportProperty.getInstance().getJsessionid();
								url += "?action=" + Base64Util.encode("GETREPORTDATA");
								url += "&resid=" + Base64Util.encode(rId);
								url += "&resType=" + reportType;
								url += "&username=" + Base64Util.encode(ReportProperty.getInstance().getUserName());
								url += "&password=" + Base64Util.encode(ReportProperty.getInstance().getUserPassword());
								if (paramUrl != null && !("".equals(paramUrl))) {
									url += "&" + paramUrl;
							}
						}
					}
					return url;
				}
			}.start();
	}

	/**
	 * Runs on the constructing thread's looper, so all view changes happen there. A missing
	 * reportType or pageCount makes the getString calls throw. The exception is only logged, so
	 * the spinner stays on screen.
	 */
	private Handler	reportViewHandler	= new Handler() {
										public void handleMessage(Message msg) {
											try {
												int what = msg.what;
												JSONObject historyObj = (JSONObject) msg.obj;
												String isQuery = historyObj.optString("isQuery");
												byte reportType = Byte.valueOf(historyObj.getString("reportType"));
												String pageCount = historyObj.getString("pageCount");
												JSONObject reportJson = historyObj.optJSONObject("linkJson");
												// optDouble gives NaN if "initRate" is absent; every
												// sender here includes it.
												float initRate = (float) historyObj.optDouble("initRate");
												switch (what) {
												case GENERATE_REPORT_VIEW:
													reportView.removeAllViews();
												if ("1".equals(isQuery)) {
														View queryView = addInputQueryView(historyObj);
														saveHistory(historyObj, reportType, pageCount, "1", null, null, queryView, GENERATE_REPORT_VIEW, null);
												} else {
														// The local reportView below shadows the field, so
														// saveHistory receives the engine's drawn layout,
														// not the container.
														Object[] r = addInputReportView(reportJson.getJSONObject("result"), initRate);
														NormalInputReportEngine engine = (NormalInputReportEngine) r[0];
														View reportView = (View) r[1];
														saveHistory(historyObj, reportType, pageCount, "0", reportJson, engine, reportView, GENERATE_REPORT_VIEW, null);
														if (v4BackInfo != null) {
															v4BackInfo.setEngine(engine);
														}
													}
													break;
												case LINK_REPORT:
													reportView.removeAllViews();
													// Link messages built by the direct loader carry
													// "reportData"; href messages carry it too. linkJson
													// is only a fallback.
													JSONObject reportData = historyObj.optJSONObject("reportData");
													if (reportData == null) {
														reportData = reportJson;
													}
													if (reportType == ReportProperty.V5_REPORT_INPUT) {
														if ("1".equals(isQuery)) {
															View queryView = addInputQueryView(historyObj);
															saveHistory(historyObj, reportType, pageCount, "1", null, null, queryView, LINK_REPORT, null);
													} else {
														reportJson = reportData.getJSONObject("result");
															Object[] r = addInputReportView(reportJson, initRate);
															NormalInputReportEngine engine = (NormalInputReportEngine) r[0];
															View reportView = (View) r[1];
															saveHistory(historyObj, reportType, pageCount, "0", reportJson, engine, reportView, LINK_REPORT, null);
														}
												} else if (reportType == ReportProperty.V5_REPORT_NORMAL) {
														// A normal report gets its own manager that shares
														// this object's listeners. Its descriptor carries
														// isFromLink "1", so that manager keeps the history,
														// and the supplied data is embedded in it.
														ReportViewManager manager = new ReportViewManager(activity);
													manager.setQueryListener(queryListener);
													manager.setHrefListener(hrefListener);
													manager.setReportLoadLinstener(reportLoadListener);
														String reportInfo = "{\"reportId\":\"" + historyObj.getString("reportId") + "\",\"w\":\"" + w + "\",\"h\":\"" + h + "\",\"appPath\":\"" + appPath + "\",\"herfJson\":\"" + historyObj.optString("herfJson") + "\",\"isFromLink\":\"" + "1\",\"reportData\":" + reportData + "}";
														View abs = manager.generateReport(reportInfo);
														reportView.addView(abs);
													}
													break;
												case QUERY_REPORT:
													reportView.removeAllViews();
													// A query result replaces the view of the existing
													// top entry; no new history entry is pushed.
													Object[] r = addInputReportView(reportJson, initRate);
													NormalInputReportEngine engine = (NormalInputReportEngine) r[0];
													View _reportView = (View) r[1];
													saveHistory(historyObj, reportType, pageCount, "1", reportJson, engine, _reportView, QUERY_REPORT, null);
													break;
												case OPEN_SITE:
													reportView.removeView(loadingView);
													Uri uri = Uri.parse(historyObj.getString("linkName"));
													Intent i = new Intent(Intent.ACTION_VIEW, uri);
													activity.startActivity(i);
													break;
												}
											} catch (Exception e) {
												e.printStackTrace();
												GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
											}

										}

									};

	/**
	 * Puts the query form above the report and stretches the container to full height. A layout
	 * failure is ignored, and a drawing failure returns null, which then goes into the history.
	 */
	private View addInputQueryView(JSONObject historyObj) {
		View queryView = null;
		try {
			QueryViewHandler gQueryHandler = new QueryViewHandler(this, activity, w, h);
			queryView = gQueryHandler.drawQuery(historyObj);
			reportView.addView(queryView);
			reportView.bringChildToFront(queryView);
			isQueryViewShowing = true;
			try {
				ViewGroup.LayoutParams lp = reportView.getLayoutParams();
				lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
				reportView.setLayoutParams(lp);
				reportView.invalidate();
			} catch (Exception e) {

			}
		} catch (Exception e) {
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
		}
		return queryView;
	}

	/**
	 * Returns the engine and its drawn layout as a two-element array. If drawing throws, both
	 * slots are null, and callers store those nulls in the history.
	 */
	private Object[] addInputReportView(JSONObject reportJson, float initRate) {
		Object[] result = new Object[2];
		JSONObject reportJsonObj = reportJson;
		try {
			NormalInputReportEngine engine = new NormalInputReportEngine(activity, initRate, reportJsonObj, w, h, inflater, reportView, this);
			AbsoluteLayout abs = new AbsoluteLayout(activity);
			abs.setLayoutParams(new ViewGroup.LayoutParams(w, h));
			abs = engine.drawEngine(abs, rIUrl);
			reportView.addView(abs);
			// Offline-saved input is drawn after the layout is attached, so it appears on top of
			// the freshly drawn values.
			showOfflineInputDataIfExist(engine);
			isQueryViewShowing = false;
			result[0] = engine;
			result[1] = abs;
		} catch (Exception e) {
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
		}
		return result;
	}

	/**
	 * Looks up a saved input file by the reportId field, which generateReport and
	 * link2InputActivity set, not by the id of the entry being drawn. The file holds Base64 of
	 * UTF-8 JSON, and only the first element of its "value" array is applied. Any failure is
	 * printed and skipped.
	 */
	private void showOfflineInputDataIfExist(NormalInputReportEngine engine) {

		String host = ReportProperty.getInstance().getHost();
		File offlineInputFile = OffLineManager.searchInputFileByResID(host, reportId);
		if (offlineInputFile != null) {
			String fileName = offlineInputFile.getName();
			String fileContent = OffLineManager.offLine_readTxtFromSDCard(host, fileName);
			try {
				JSONObject inputValues = new JSONObject(new String(Base64Util.decode(fileContent), "utf-8"));
				JSONArray records = inputValues.optJSONArray("value");
				if (records != null && records.length() > 0) {
					String values = records.optString(0);
					engine.showOfflineInputData(values);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private void saveHistory(JSONObject historyObj, byte reportType, String pageCount, String hasQuery, JSONObject reportJsonObj, NormalInputReportEngine engine, View view, byte type, ReportViewManager manager) {
		try {
			// A query result updates the latest entry in place instead of adding one.
			if (type == QUERY_REPORT) {
				HistoryModel lastHm = homeForward ? ReportProperty.getInstance().getHomeLatestHm() : ReportProperty.getInstance().getLatestHm();
				lastHm.setReportView(view);
				lastHm.setReportJsonObj(reportJsonObj);
				lastHm.setInputEngine(engine);
		} else {
				HistoryModel hm = new HistoryModel();
					hm.setReportName(historyObj.optString("reportName"));
					hm.setLinkName(historyObj.getString("linkName"));
					hm.setReportId(historyObj.getString("reportId"));
					// A new entry starts with its zoom equal to its initial rate, which the zoom
					// limits are measured against.
					hm.setInitZoomData((float) historyObj.optDouble("initRate"));
					hm.setZoomData((float) historyObj.optDouble("initRate"));
					hm.setReportType(reportType);
					hm.setInputReportManager(this);
					hm.setQueryInfo(currentFilterInfo);
				// Format 1 marks entries opened from a link and 0 marks direct loads.
				if (type == LINK_REPORT) {
					hm.setHistory_format((byte) 1);
				} else {
					hm.setHistory_format((byte) 0);
				}
				hm.setHasQuery(hasQuery);
				// A query-form entry keeps its view as queryView and a report entry as reportView.
				// back restores the stored reportView.
				if ("1".equals(hasQuery)) {
					hm.setQueryView(view);
			} else {
				hm.setReportView(view);
				}
				hm.setInputEngine(engine);
				hm.setReportJsonObj(reportJsonObj);
				if (reportType == ReportProperty.V5_REPORT_NORMAL) {
					hm.setReportManager(manager);
				}
				if (homeForward) {
					ReportProperty.getInstance().getHomeHistories().add(hm);
			} else {
					ReportProperty.getInstance().getHistories().add(hm);
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
		}
	}

	/**
	 * Picks the starting scale from prop.st. For example, with w = 720, h = 1280 and a 1440×1280
	 * report, width scale gives 0.5 and height scale gives 1.0. Auto takes the smaller of the two,
	 * 0.5, so the whole report fits. Any other st value, or a JSONException, leaves 1.
	 */
	private float setInitRate(JSONObject propJsonObj, JSONObject reportResultJsonObj) {
		float initRate = 1f;
		try {
			float reportWidth = (float) reportResultJsonObj.getDouble("reportWidth");
			float reportHeight = (float) reportResultJsonObj.getDouble("reportHeight");
			byte scale = Byte.valueOf(propJsonObj.getString("st"));
			if (scale == ReportProperty.WIDTH_SCALE) {
				initRate = w / reportWidth;
			} else if (scale == ReportProperty.HEIGHT_SCALE) {
				initRate = h / reportHeight;
			} else if (scale == ReportProperty.AUTO_SCALE) {
				float t1 = w / reportWidth;
				float t2 = h / reportHeight;
				if (t1 >= t2) {
					initRate = t2;
			} else {
					initRate = t1;
			}
			} else if (scale == ReportProperty.NO_SCALE) {
				initRate = 1f;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
		}
		return initRate;
	}

	/**
	 * The dialog is cancelable, so the user can dismiss it while the post runs. The worker reads
	 * the engine of the top entry when it runs, not when submit was called.
	 */
	private void submitInputDataThread(JSONObject params) {
		final JSONObject ps = params;
		waitDialog = ProgressDialog.show(activity, "提交", "正在提交...");
		waitDialog.setCancelable(true);
		new Thread() {
			@Override
			public void run() {
				HistoryModel hm;
				if (homeForward) {
					hm = ReportProperty.getInstance().getHomeHistories().get(ReportProperty.getInstance().getHomeHistories().size() - 1);
			} else {
					hm = ReportProperty.getInstance().getHistories().get(ReportProperty.getInstance().getHistories().size() - 1);
				}
				// The service reply decides the outcome: null, empty or "0" means failure, and "1"
				// means success with no redirect. Any other text counts as success and is parsed
				// by RedirectParser into a redirect bundle. Demo mode always counts as "1".
				String result = NormalInputService.subNormalInput(hm.getInputEngine().getUpdata(), rptName, ps);
				if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_INNER_DEMO) {
					result = "1";
			}
				Message msg = new Message();
				if (result == null || "".equals(result) || "0".equals(result)) {
					msg.what = SUB_FAIL;
			} else {
					msg.what = SUB_SUCCESS;
					if (!"1".equals(result)) {
						msg.setData(RedirectParser.constructBundle(result));
					}
				}
				inputSubHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * On success, msg.getData() returns an empty Bundle when none was set, so
	 * RedirectParser.redirect always gets a bundle. On failure outside demo mode, the entered data
	 * is kept on the device under rptName.
	 */
	private Handler	inputSubHandler	= new Handler() {
										public void handleMessage(Message msg) {
											int what = msg.what;
											switch (what) {
											case SUB_SUCCESS:
												Toast.makeText(activity, "提交成功", Toast.LENGTH_SHORT).show();
												waitDialog.dismiss();
											RedirectParser.redirect(msg.getData(), activity, w, h);													
												break;
											case SUB_FAIL:
												Toast.makeText(activity, "提交失败，填报数据将在本机暂存", Toast.LENGTH_SHORT).show();
												waitDialog.dismiss();
												if (ReportProperty.getInstance().getNetState() != ReportProperty.NET_INNER_DEMO) {
													try {
														OffLineManager.saveInputData2SDCard(rptName, ReportProperty.getInstance().getHost(), homeForward);
															} catch (Exception e) {
														e.printStackTrace();
													}
												}
												break;
											}
										}
									};

	public HrefListener getHrefListener() {
		return hrefListener;
	}

	public void setHrefListener(HrefListener hrefListener) {
		this.hrefListener = hrefListener;
	}

	public QueryListener getQueryListener() {
		return queryListener;
	}

	public void setQueryListener(QueryListener queryListener) {
		this.queryListener = queryListener;
	}

	public ZoomListener getZoomListener() {
		return zoomListener;
	}

	public void setZoomListener(ZoomListener zoomListener) {
		this.zoomListener = zoomListener;
	}

	public ReportLoadedListener getReportLoadListener() {
		return reportLoadListener;
	}

	public void setReportLoadListener(ReportLoadedListener reportLoadListener) {
		this.reportLoadListener = reportLoadListener;
	}

	/**
	 * For each argument name, finds the first cell whose "vn" matches and takes element 1 of the
	 * engine's update data for that cell's id. For example, names ["year"] and a cell {id:"B2",
	 * vn:"year"} give {"year": value}. Names with no matching cell are left out. The report is
	 * then reloaded with showQry "rptFirst", which requests getReportByRaq. This needs v4BackInfo
	 * and its engine from an earlier query-first load.
	 */
	public void submitV4() {
		Log.d(TAG, "submit v4!!");
		JSONObject argJsonObj = new JSONObject();
		JSONArray argNames = v4BackInfo.getArgNames();
			int namelen = argNames.length();
			JSONArray cells = v4BackInfo.getResult().optJSONObject("rpt").optJSONObject("body").optJSONArray("cells");
			int celllen = cells.length();
		Log.d(TAG, "CELLS LEN>>>>" + celllen);
			for (int i = 0; i < namelen; i++) {
				String argName = argNames.optString(i);
			for (int j = 0; j < celllen; j++) {
					JSONObject cell = cells.optJSONObject(j);
				if (argName.equals(cell.optString("vn"))) {
					String value = v4BackInfo.getEngine().getUpdateDataByCellName(cell.optString("id"))[1];
						try {
							argJsonObj.put(argName, value);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					}
				}
			}
			String argJson = argJsonObj.toString();
		Log.d(TAG, "argjson>>>>" + argJson);
		V4IntentParam.getInst().setArgJson(argJson);
		V4IntentParam.getInst().setShowQry("rptFirst");
		generateReportViewThread();
	}

	public JSONObject getGenerateReportViewJsonObj() {
		return generateReportViewJsonObj;
	}

	public void setGenerateReportViewJsonObj(JSONObject generateReportViewJsonObj) {
		this.generateReportViewJsonObj = generateReportViewJsonObj;
	}

	/**
	 * Reloads the current descriptor from scratch; the worker may still read the cached copy
	 * first.
	 */
	public void linkRefresh() {
		reportView.removeAllViews();
		addWaitImage();
		generateReportViewThread();
	}

	/**
	 * Applies the scale only when it lies between MIN_ZOOMOUT and MAX_ZOOMIN times the initial
	 * rate; any other value is ignored without notice. The entry's stored zoom is not updated
	 * here.
	 */
	public View drawInputReportView(float scale) {
		HistoryModel hm;
		if (homeForward) {
			hm = ReportProperty.getInstance().getHomeHistories().get(ReportProperty.getInstance().getHomeHistories().size() - 1);
		} else {
			hm = ReportProperty.getInstance().getHistories().get(ReportProperty.getInstance().getHistories().size() - 1);
		}
		if (HistoryModel.MIN_ZOOMOUT * hm.getInitZoomData() <= scale && scale <= hm.getInitZoomData() * HistoryModel.MAX_ZOOMIN) {
			hm.getInputEngine().zoomChanger(scale);
		}
		return reportView;
	}

	public boolean isQueryViewShowing() {
		return isQueryViewShowing;
	}

	/**
	 * The new size is kept in w and h for later loads. While a query form shows, the container
	 * just fills its parent. Otherwise the report is drawn again at a rate fitted to the new size
	 * when the stored JSON has "prop", and the stored zoom is reset to that rate.
	 */
	public void changeViewSize(int reportViewW, int reportViewH) {
		w = reportViewW;
		h = reportViewH;
		HistoryModel hm = homeForward ? ReportProperty.getInstance().getHomeHistories().get(ReportProperty.getInstance().getHomeHistories().size() - 1) : ReportProperty.getInstance().getHistories().get(ReportProperty.getInstance().getHistories().size() - 1);
		try {
			JSONObject reportObj = hm.getReportJsonObj();
			ViewGroup.LayoutParams lp = reportView.getLayoutParams();
			if (isQueryViewShowing) {
				lp.width = ViewGroup.LayoutParams.FILL_PARENT;
				lp.height = ViewGroup.LayoutParams.FILL_PARENT;
				} else {
					float initialScaleRate = hm.getInitZoomData();
				if (reportObj.has("prop")) {
					initialScaleRate = setInitRate(reportObj.getJSONObject("prop"), reportObj.getJSONObject("result"));
				}
				View gez_reprotView = (View) addInputReportView(reportObj.getJSONObject("result"), initialScaleRate)[1];
				reportView.removeAllViews();
				reportView.addView(gez_reprotView);
				hm.setZoomData(initialScaleRate);
						lp.width = reportViewW;
				lp.height = reportViewH;
				}
				reportView.setLayoutParams(lp);
				reportView.invalidate();
			} catch (JSONException e) {
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
			}
	}
}

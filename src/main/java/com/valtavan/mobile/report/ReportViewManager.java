/*
 * Builds and manages a report display area inside an Activity. It fetches report JSON from a
 * server, from bundled demo files or from saved offline files, depending on the global network
 * state, and then draws either a query form or a report page into a LongPressView container.
 * Network and file work runs on worker threads, which post results as Messages to
 * reportViewHandler (drawing and history), reportZoomHandler (redraw at a new scale) or
 * errorHandler (toast and spinner removal). Each displayed report is kept as a HistoryModel in a
 * shared list chosen by homeForward; paging, zooming, querying and back() all read that list.
 * Page, page count, query flag, report id and filter sit in fields shared by those threads, and
 * generateReport must run first because it creates the container the other methods use.
 */
package com.valtavan.mobile.report;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavan.mobile.component.WaitPanel;
import com.valtavan.mobile.listener.HrefListener;
import com.valtavan.mobile.listener.QueryListener;
import com.valtavan.mobile.listener.QuickTurnPageListener;
import com.valtavan.mobile.listener.ReportLoadedListener;
import com.valtavan.mobile.listener.ZoomListener;
import com.valtavan.mobile.net.Client;
import com.valtavan.mobile.util.GeeznLog;
import com.ixrotor.mobile.service.ReportProperty;
import com.ixrotor.mobile.util.Base64Util;
import com.ixrotor.mobile.util.FileOperator;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报表展现的管理类
 */
public class ReportViewManager {
	private static final String TAG = "ReportViewManager";

	/**
	 * Action codes serve both as Message.what values for reportViewHandler and as the action
	 * argument of getReportData and offline_saveReportInfo, so each value must stay distinct.
	 */
	public final static byte VIEW_REPORT = 0;

	public final static byte TURN_PAGE = 1;

	public final static byte LINK_REPORT = 2;

	public final static byte ZOOM_REPORT = 3;

	public final static byte BACK_REPORT = 4;

	public final static byte QUERY_REPORT = 5;

	public final static byte LINK_URL = 6;

	/**
	 * Renderer for the report JSON shown most recently. It is replaced for VIEW_REPORT, TURN_PAGE
	 * and QUERY_REPORT, and reused by zoom redraws, resizing and the pinch popup, so it stays null
	 * until the first report has been drawn.
	 */
	private ReportViewHandler handler = null;

	/**
	 * Static, so it is fetched from the first Activity that calls generateReport and then kept for
	 * later instances.
	 */
	private static LayoutInflater inflater = null;

	private Activity context;

	/**
	 * Target pixel width of the report area, taken from the request's w. It feeds the container
	 * layout, the fit scale in setInitRate and the page and link requests.
	 */
	private int reportViewWidth = 0;

	private int reportViewHeight = 0;

	/**
	 * Container handed back to the caller. Each draw path clears it and adds the new content, and
	 * the loading panel is added on top of that.
	 */
	private LongPressView reportView = null;

	/**
	 * Scale applied to the snapshot image during a two-finger pinch. savedMatrix holds its value
	 * from pointer-down, so each move rescales from the start and changes don't compound.
	 */
	private Matrix matrix = new Matrix();

	private Matrix savedMatrix = new Matrix();

	/**
	 * Popup that shows the snapshot while pinching. Whether it is showing decides if pinch move
	 * and pointer-up events do anything.
	 */
	private PopupWindow screenPop = null;

	private LinearLayout screenCutedLayout = null;

	private Bitmap cutScreenBitmap = null;

	private ImageView cutedImage = null;

	/**
	 * Distance between the two fingers at pointer-down. newDist tracks the latest distance, and
	 * their ratio is the pinch scale.
	 */
	private float oldDist;

	private float newDist = 0;

	private PointF mid = null;

	/**
	 * Down time of the last accepted second-finger press. It is compared with event.getDownTime()
	 * to open the popup only once per gesture.
	 */
	private long lastTouchDownTime = 0;

	// 用于判断预览view是否被menu遮住
	private int[] location = null;

	/**
	 * Server base path used as the prefix of servlet URLs, and also as the root key for offline
	 * files.
	 */
	private String appPath = "";

	/**
	 * Selects which history list (home or normal) every lookup, save and back step in this class
	 * uses.
	 */
	private boolean homeForward = false;

	/**
	 * Also moved by swipe paging in disTouchEvent, by query results and by back().
	 */
	private int currentPage = 1;// 带参报表相当于点提交查询按钮的顺序值，翻页后的顺序值

	private int pageCount = 1;

	/**
	 * "1" means the report opens with a query form and "0" means it opens with data; the value
	 * comes from the response fields islml or isLml.
	 */
	private String currentHasQuery = "0";

	/**
	 * Created lazily by addWaitImage and then reused. errorHandler and changeViewSize remove it,
	 * and so does any removeAllViews.
	 */
	private LinearLayout loadingView = null;

	private QueryListener qlistener = null;

	private ZoomListener zlistener = null;

	private HrefListener hrefListener = null;
	private ReportLoadedListener reportLoadLinstener = null;

	/**
	 * Query string of the last link (the text after '?'), appended to page-turn URLs. It starts
	 * from the request's herfJson.
	 */
	private String herfJson;
	/**
	 * Slides the query form in from one full width to the right over 500 ms.
	 */
	private TranslateAnimation showAnimation;
	/**
	 * Start and latest x of a one-finger drag. newX is reset to 0 on down so that a tap can be
	 * told apart from a swipe.
	 */
	private float oldX = 0f;
	private float newX = 0f;
	private QuickTurnPageListener quickTurnPageListener = null;
	/**
	 * Query conditions JSON submitted through queryReport. Null means unfiltered. Its hashCode
	 * forms part of offline file names, so the same conditions map to the same file.
	 */
	private String filterInfo = null;
	private String currentReportId = null;
	private String currentReportName = null;

	/**
	 * True while the query form fills the container. Zooming, page jumps and the long-press copy
	 * are ignored in that state.
	 */
	private boolean isQueryShowing = false;

	/**
	 * Only stores the Activity. The three Handler fields are initialised here with the no-argument
	 * constructor, so they attach to the Looper of the constructing thread; their handlers touch
	 * views, so the object belongs on the UI thread.
	 */
	public ReportViewManager(Activity context) {
		this.context = context;
	}

	/**
	 * Parses the request, resets the filter, creates the container and starts an asynchronous
	 * VIEW_REPORT load. It returns the container at once with only the spinner inside, and
	 * reportViewHandler draws the report into it later. The normal history list is cleared unless
	 * isFromLink is "1", so a report opened from a link keeps the back stack that led to it.
	 */
	public View generateReport(String reportInfo) {
		if (inflater == null) {
			inflater = context.getLayoutInflater();
		}
		// A freshly opened report starts unfiltered, so its data request carries no query
		// conditions and offline names use the unfiltered form.
		filterInfo = null;
		try {
			JSONObject requestObj = new JSONObject(reportInfo);
			String isFromLink = requestObj.optString("isFromLink");
			if (!"1".equals(isFromLink)) {
				ReportProperty.getInstance().getHistories().clear();
			}

			herfJson = requestObj.optString("herfJson");
			// appPath is required. If it is missing, the JSONException is caught below before a
			// new container is created, and the method returns whatever reportView held before
			// (null on the first call).
			appPath = requestObj.getString("appPath");
			homeForward = requestObj.optBoolean("homeForward", false);
			// optInt gives 0 when w or h is absent, which yields a zero-size container and a zero
			// fit scale.
			reportViewWidth = requestObj.optInt("w");
			reportViewHeight = requestObj.optInt("h");
			reportView = new LongPressView(this.context);
			reportView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The copy only runs while data is shown. Returning false leaves the long
					// click unconsumed.
					if (!isQueryShowing) {
						// 长按截屏处理
						ReportViewUtil.getInstance().copyScreenPicter(context, reportView);
						Toast.makeText(context, "报表已复制", Toast.LENGTH_SHORT).show();
					}
					return false;
				}
			});
			reportView.setLayoutParams(new LinearLayout.LayoutParams(reportViewWidth, reportViewHeight, 1));

			// -1 as an ARGB int has every bit set, which is opaque white.
			reportView.setBackgroundColor(-1);

			showAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
			showAnimation.setDuration(500);

			// The worker posts its result to the UI-thread handler, so when this is called on the
			// UI thread the spinner below is added before any drawing. The later removeAllViews in
			// the draw step also removes the spinner.
			getReportDataThread(VIEW_REPORT, reportInfo);

			addWaitImage();
		} catch (Exception e) {
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
		}

		return reportView;
	}

	/**
	 * Builds the top-bar JSON (id, name, type, page count, query flag) synchronously, so network
	 * or file I/O happens on the calling thread. Online, the servlet returns it. In demo and
	 * offline modes it is assembled from stored report info; demo mode always reports one page.
	 * The result is then parsed to update the log level, pageCount and currentReportName. On any
	 * failure the exception is logged and topBarInfo is returned as it stood (empty if nothing was
	 * fetched).
	 */
	public String getBarInfo1(String reportInfo) {
		String topBarInfo = "";
		try {
			JSONObject reportInfoJson = new JSONObject(reportInfo);
			String appPath = reportInfoJson.getString("appPath");
			String reportId = reportInfoJson.getString("reportId");

			if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_ONLINE) {
				String url = appPath + "/RqMobileServlet" + ";jsessionid=" + ReportProperty.getInstance().getJsessionid() + "?action="
						+ Base64Util.encode("getTopBarInfo") + "&resid=" + Base64Util.encode(reportId) + "&username="
						+ Base64Util.encode(ReportProperty.getInstance().getUserName()) + "&password="
						+ Base64Util.encode(ReportProperty.getInstance().getUserPassword());

				topBarInfo = Client.getInstance().post(url);
			} else if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_INNER_DEMO) {
				String info = OffLineManager.getReportInfo(context, reportId, appPath, (byte) -1, -1);
				JSONObject obj = new JSONObject(info);

				String name = obj.getString("reportName");
				String type = obj.getString("reportType");

				String queryName = OffLineManager.innerDemo_getTxtFileName(context, reportId, (byte) 2, -1);

				// 是否有查询

				int hasQuery = 0;
				// A null demo query file name means the report has no query form.
				if (queryName != null)
					hasQuery = 1;

				topBarInfo = "{\"reportId\":\"" + reportId + "\",\"reportName\":\"" + name + "\",\"reportType\":\"" + type + "\",\"pageCount\":\"" + 1
						+ "\",\"hasQuery\":\"" + hasQuery + "\"}";
			} else if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_OFFLINE) {
				String info = OffLineManager.getReportInfo(context, reportId, appPath, ReportViewManager.LINK_URL, -1);
				JSONObject obj = new JSONObject(info);

				String name = obj.getString("reportName");
				String type = obj.getString("reportType");
				String s = OffLineManager.offLine_hasQuery(appPath, reportId) ? "1" : "0";

				// Offline page count comes from the saved files, so it can differ from what the
				// server would report.
				int pageCount = OffLineManager.offLine_calcPageCount(appPath, reportId);

				topBarInfo = "{\"reportId\":\"" + reportId + "\",\"reportName\":\"" + name + "\",\"reportType\":\"" + type + "\",\"pageCount\":\""
						+ pageCount + "\",\"hasQuery\":\"" + s + "\"}";
			}

			JSONObject obj = new JSONObject(topBarInfo);
			GeeznLog.setLogLevel(obj.optString("logLevel"));
			// org.json getInt also accepts numeric strings, so the quoted "pageCount":"3" built
			// above parses as 3.
			pageCount = obj.getInt("pageCount");

			currentReportName = obj.getString("reportName");
		} catch (Exception e) {
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
		}
		return topBarInfo;
	}

	/**
	 * 放大
	 */
	public void zoomInReport() {
		if (isQueryShowing)
			return;

		HistoryModel hm;
		if (homeForward)
			hm = ReportProperty.getInstance().getHomeLatestHm();
		else
			hm = ReportProperty.getInstance().getLatestHm();

		// An entry whose view was cleared by removeHistoryView is skipped here.
		if (hm.getReportView() != null) {
			if (hm.getReportType() == ReportProperty.V5_REPORT_NORMAL) {
				try {
					// reportZoomHandler later clears the container, which removes this spinner
					// again.
					addWaitImage();
					String info = "{\"canZoomIn\":\"1\",\"canZoomOut\":\"1\"}";
					JSONObject obj = new JSONObject(info);
					float scaleRate = hm.getZoomData();

					scaleRate = (float) (scaleRate * 1.25);

					if (scaleRate * 1.25 >= hm.getInitZoomData() * 3.1) { // 再放大一次将达到初始倍数的3.1倍时不能再放大
						obj.put("canZoomIn", "0");
					}
					hm.setZoomData(scaleRate);

					Message msg = new Message();
					msg.what = ZOOM_REPORT;
					reportZoomHandler.sendMessage(msg);

					if (zlistener != null) {
						zlistener.onZoom(obj.toString());
					}
				} catch (Exception de) {
					de.printStackTrace();
					GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(de));
				}
			} else if (hm.getReportType() == ReportProperty.V5_REPORT_INPUT) {
				InputReportViewManager manager = hm.getInputReportManager();
				manager.zoomIn();
			}
		}

	}

	/**
	 * 缩小
	 */
	public void zoomOutReport() {
		if (isQueryShowing)
			return;

		HistoryModel hm;
		if (homeForward)
			hm = ReportProperty.getInstance().getHomeLatestHm();
		else
			hm = ReportProperty.getInstance().getLatestHm();

		if (hm.getReportView() != null) {
			byte reportType = hm.getReportType();
			if (reportType == ReportProperty.V5_REPORT_NORMAL) {
				try {
					addWaitImage();
					float scaleRate = hm.getZoomData();

					String info = "{\"canZoomIn\":\"1\",\"canZoomOut\":\"1\"}";
					JSONObject obj = new JSONObject(info);

					scaleRate = (float) (scaleRate * 0.8);
					if (scaleRate * 0.8 <= hm.getInitZoomData() * 0.3) {// 再缩小一次将达到初始倍数的0.3倍时不能再缩小
						obj.put("canZoomOut", "0");
					}
					hm.setZoomData(scaleRate);

					Message msg = new Message();
					msg.what = ZOOM_REPORT;
					reportZoomHandler.sendMessage(msg);

					if (zlistener != null) {
						zlistener.onZoom(obj.toString());
					}
				} catch (Exception de) {
				}
			} else if (reportType == ReportProperty.V5_REPORT_INPUT) {
				InputReportViewManager manager = hm.getInputReportManager();
				manager.zoomOut();
			}
		}

	}

	/**
	 * 跳转到指定的页
	 * 
	 * @param page
	 */
	public void generateReportWithPageNum(int page) {
		if (isQueryShowing)
			return;
		currentPage = page;
		HistoryModel hm;
		if (homeForward)
			hm = ReportProperty.getInstance().getHomeLatestHm();
		else
			hm = ReportProperty.getInstance().getLatestHm();

		try {
			String reportId = hm.getReportId();
			String reportInfo = "{\"reportId\":\"" + reportId + "\",\"page\":\"" + page + "\",\"w\":\"" + reportViewWidth + "\",\"h\":\""
					+ reportViewHeight + "\",\"appPath\":\"" + appPath + "\"}";

			// Scrolling charts are detached before the load so they aren't left behind in the old
			// page's layout.
			hm.removeFlashCharts();// 原有滚动图表从reportview中删所有完除

			getReportDataThread(TURN_PAGE, reportInfo);

			addWaitImage();
		} catch (Exception de) {
			de.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(de));
		}
	}

	/**
	 * Computes the starting scale for the "st" mode: width fit, height fit, auto fit (the smaller
	 * of the two ratios, so both sides fit) or no scaling. Example: view 720×1000, report
	 * 1440×1000, auto mode: t1 = 0.5 and t2 = 1.0, so 0.5 is chosen. The division is done in
	 * float, so a zero report size gives an infinite rate. A JSON error leaves 1.0.
	 */
	public float setInitRate(JSONObject propJsonObj, JSONObject reportResultJsonObj) {
		// init rate
		float initRate = 1.0f;
		try {

			float reportWidth = (float) reportResultJsonObj.getDouble("reportWidth");
			float reportHeight = (float) reportResultJsonObj.getDouble("reportHeight");
			byte scale = Byte.valueOf(propJsonObj.getString("st"));

			if (scale == ReportProperty.WIDTH_SCALE) {
				initRate = reportViewWidth / reportWidth;
			} else if (scale == ReportProperty.HEIGHT_SCALE) {
				initRate = reportViewHeight / reportHeight;
			} else if (scale == ReportProperty.AUTO_SCALE) {
				float t1 = reportViewWidth / reportWidth;
				float t2 = reportViewHeight / reportHeight;
				if (t1 >= t2) {
					initRate = t2;
				} else {
					initRate = t1;
				}
			} else if (scale == ReportProperty.NO_SCALE) {
				initRate = 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
		}
		return initRate;
	}

	/**
	 * 请求查询数据
	 * 
	 * @param result
	 */
	public void queryReport(final String result) {
		addWaitImage();
		// Set before the thread starts because queryReportResult reads filterInfo to build the
		// request or the offline file name.
		filterInfo = result;
		isQueryShowing = false;
		new Thread() {
			public void run() {
				try {
					HistoryModel hm;
					if (homeForward)
						hm = ReportProperty.getInstance().getHomeLatestHm();
					else
						hm = ReportProperty.getInstance().getLatestHm();

					String queryData = queryReportResult(hm);

					JSONObject queryObj = new JSONObject(queryData);
					GeeznLog.setLogLevel(queryObj.optString("logLevel"));

					if (queryObj.has("isError")) {
						Message msg = new Message();
						msg.obj = (queryObj.getString("errorInfo"));
						errorHandler.sendMessage(msg);
						return;
					}

					int restype = queryObj.getInt("restype");

					if (restype == ReportProperty.V5_REPORT_NORMAL) {
						currentReportName = queryObj.getJSONObject("result").optString("reportName");
						hm.setReportName(currentReportName);

						pageCount = getPageCountFromReportJson(queryObj);
						// pN in result.rs is the page the server returned, usually the first page
						// of the result.
						currentPage = queryObj.getJSONObject("result").getJSONObject("rs").getInt("pN");

					} else if (restype == ReportProperty.V5_REPORT_INPUT) {
						currentReportName = queryObj.getString("resname");
						hm.setReportName(currentReportName);
						pageCount = 1;
						currentPage = 1;
					}

					// Wrapped under reportJson so the handler reads query results the same way it
					// reads the other actions.
					String info = "{\"reportJson\":" + queryData + "}";
					JSONObject obj = new JSONObject(info);

					Message msg = new Message();
					msg.what = QUERY_REPORT;
					msg.obj = obj;
					reportViewHandler.sendMessage(msg);

					// Called on the worker thread and possibly before the UI draws. It always
					// reports page 1 and the normal report type, even when restype was the input
					// type.
					if (qlistener != null)
						qlistener.onQuery("{\"reportType\":\"" + ReportProperty.V5_REPORT_NORMAL + "\",\"currentPage\":\"" + 1 + "\",\"rptName\":\""
								+ currentReportName + "\",\"pageCount\":\"" + pageCount + "\"}");
				} catch (Exception e) {
					e.printStackTrace();
					GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
					Message msg = new Message();
					msg.obj = e.getLocalizedMessage();
					errorHandler.sendMessage(msg);
				}

			}

		}.start();

	}

	/**
	 * Parses the summary JSON built in reportViewHandler and appends a new HistoryModel holding
	 * the views, the owning manager and the current filter to the list chosen by homeForward.
	 * run() is called instead of start(), so the body runs on the calling UI thread and the entry
	 * exists before the caller continues. LINK_REPORT relies on this when it reads the latest
	 * entry right afterwards to store the link URL.
	 */
	private void saveHistory(final String json, final View reportView, final View queryView, final ReportViewManager manager) {
		new Thread() {
			public void run() {
				try {
					GeeznLog.log(GeeznLog.DEBUG, "jdoe2:" + Thread.currentThread().getName());
					JSONObject obj = new JSONObject(json);
					HistoryModel hm = new HistoryModel();
					hm.setReportId(currentReportId);
					hm.setReportName(currentReportName);
					hm.setHasQuery(obj.optString("hasQuery"));
					// currentPage and currentReportName are taken from fields, not from the JSON,
					// which carries an empty reportName.
					hm.setCurrentPage(currentPage);
					hm.setPageCount(obj.getInt("pageCount"));

					hm.setReportType(Byte.valueOf(obj.optString("reportType")));
					hm.setReportJsonObj(obj.getJSONObject("reportJsonObj"));
					// Both the current zoom and the initial zoom start at initRate; the zoom
					// limits are later measured against the initial value.
					hm.setZoomData(Float.valueOf(obj.optString("initRate")));
					hm.setInitZoomData(Float.valueOf(obj.getString("initRate")));

					// The callers pass 0 for directly opened reports and 1 for link-opened ones.
					hm.setHistory_format(Byte.valueOf(obj.optString("history_format")));
					hm.setLinkName(obj.optString("linkName"));

					hm.setReportView(reportView);
					hm.setQueryView(queryView);
					hm.setReportManager(manager);

					hm.setQueryInfo(filterInfo);

					if (homeForward)
						ReportProperty.getInstance().getHomeHistories().add(hm);
					else
						ReportProperty.getInstance().getHistories().add(hm);
				} catch (Exception de) {
					de.printStackTrace();
					GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(de));
				}

			}
		}.run();
	}

	/**
	 * Asks the renderer for the query form, slides it in, replaces the container content,
	 * stretches the container to the full parent height and marks the query as showing. A layout
	 * failure is ignored so the form still appears.
	 */
	private View drawQueryView(JSONObject reportObj) {
		View view = handler.drawQueryView(reportObj, reportViewWidth, reportViewHeight);

		view.startAnimation(showAnimation);

		reportView.removeAllViews();
		reportView.addView(view);
		try {// 查询的view高度改成填充全屏幕
			ViewGroup.LayoutParams lp = reportView.getLayoutParams();
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			reportView.setLayoutParams(lp);
			reportView.invalidate();
		} catch (Exception e) {

		}

		isQueryShowing = true;

		return view;

	}

	/**
	 * Counterpart of drawQueryView for data. It restores the container height to reportViewHeight,
	 * since a query form may have stretched it, and clears the query flag.
	 */
	private View drawReportView(JSONObject reportObj, float initRate) {
		View view = handler.drawReportView(reportObj, initRate, reportViewWidth, reportViewHeight, appPath);

		reportView.removeAllViews();
		reportView.addView(view);
		try {
			ViewGroup.LayoutParams lp = reportView.getLayoutParams();
			lp.height = reportViewHeight;// 报表正常显示的view 高度
			reportView.setLayoutParams(lp);
			reportView.invalidate();
		} catch (Exception e) {

		}

		isQueryShowing = false;

		return view;
	}

	/**
	 * Fetches filtered data for the entry. Online, it posts filterInfo Base64-encoded to the
	 * servlet. Demo mode reads the bundled query-result file, or returns an isError JSON when
	 * there is none. Offline needs a saved result and reads "<id>_<hash>_1.txt", the same name
	 * offline_saveReportInfo writes for QUERY_REPORT. Returns null if the network state matches
	 * none of the three.
	 */
	private String queryReportResult(HistoryModel hm) throws Exception {
		String result = null;

		if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_ONLINE) {
			String url = appPath + "/RqMobileServlet" + ";jsessionid=" + ReportProperty.getInstance().getJsessionid()
					+ "?action=R0VUUkVQT1JUREFUQQ,,&resid=" + Base64Util.encode(hm.getReportId()) + "&isFromArg=dHJ1ZQ,,&resType=1";

			url += "&username=" + Base64Util.encode(ReportProperty.getInstance().getUserName()) + "&password="
					+ Base64Util.encode(ReportProperty.getInstance().getUserPassword());

			url += "&qryType=commonJson&qryJson=" + Base64Util.encode(filterInfo);

			result = Client.getInstance().post(url);
		} else if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_INNER_DEMO) {
			String reportId = hm.getReportId();
			String txtName = OffLineManager.innerDemo_getTxtFileName(context, reportId, (byte) 2, -1);

			// "".equals(null) is false, so checking the empty string first can't throw.
			if ("".equals(txtName) || txtName == null) {
				result = "{\"isError\":\"1\",\"errorInfo\":\"该查询条件没有结果数据\"}";
			} else {
				result = FileOperator.readFile(context, txtName);
			}
		} else if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_OFFLINE) {
			if (!OffLineManager.offLine_hasQueryResult(appPath, currentReportId, filterInfo))
				throw new Exception("该报表没有离线资源");

			// Example: id "r1" and a filter whose hashCode is 12345 give "r1_12345_1.txt".
			String txt = hm.getReportId() + "_" + filterInfo.hashCode() + "_1" + ".txt";
			result = OffLineManager.offLine_readTxtFromSDCard(appPath, txt);
		}

		return result;
	}

	/**
	 * Resolves a link into report JSON. Online, the servlet is asked to open the link. Demo mode
	 * treats the link text itself as the bundled resource id. Offline reduces the link to its last
	 * path segment and reads the saved query snapshot, or else the plain snapshot. Example: a link
	 * ending in "/sales" reads "sales_query.txt" if it exists, otherwise "sales.txt".
	 */
	private String getHrefReportInfo(String hrefLocation) throws Exception {
		String linkInfo = null;
		if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_ONLINE) {
			String url = appPath + "/RqMobileServlet" + ";jsessionid=" + ReportProperty.getInstance().getJsessionid() + "?action="
					+ Base64Util.encode("openGeeznLink") + "&url=" + Base64Util.encode(hrefLocation);
			url += "&username=" + Base64Util.encode(ReportProperty.getInstance().getUserName()) + "&password="
					+ Base64Util.encode(ReportProperty.getInstance().getUserPassword());

			linkInfo = Client.getInstance().post(url);
		} else if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_INNER_DEMO) {
			String filePath = OffLineManager.innerDemo_getTxtFileName(context, hrefLocation, ReportViewManager.VIEW_REPORT, -1);

			linkInfo = FileOperator.readFile(context, filePath);
		} else if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_OFFLINE) {
			// 离线时把完整链接地址转换为短格式的资源名
			String tempId = hrefLocation;
			if (hrefLocation.startsWith("http://")) {
				tempId = hrefLocation.substring(hrefLocation.lastIndexOf("/") + 1);
			}
			linkInfo = OffLineManager.offLine_readTxtFromSDCard(appPath, offLine_getReportFileName(appPath, tempId));
		}
		return linkInfo;
	}

	/**
	 * Chooses the offline snapshot for a resource: the query snapshot first, then the plain report
	 * snapshot, and null when neither file exists. The directory string is joined to the name
	 * without adding a separator.
	 */
	private static String offLine_getReportFileName(String host, String resId) {
		String parentDir = OffLineManager.offLine_calcTxtDir(host);

		String queryName = resId + "_query" + ".txt";
		File queryFile = new File(parentDir + queryName); // 查询报表
		if (queryFile == null || !queryFile.exists()) { // 无查询 的 普通报表
			String reportName = resId + ".txt";
			File reportFile = new File(parentDir + reportName);
			if (reportFile == null || !reportFile.exists()) // 无快照
				queryName = null;
			else // 返回普通报表的名
				queryName = reportName;
		}

		return queryName;
	}

	/**
	 * Same last-segment rule as the offline branch of getHrefReportInfo. The result names the
	 * offline copies of link-opened reports.
	 */
	private String getLinkNameFromUrl(String href) {
		String linkName = href;
		if (href.startsWith("http://")) {
			linkName = href.substring(href.lastIndexOf("/") + 1);
		}
		return linkName;
	}

	/**
	 * Opens the address in whatever app handles ACTION_VIEW, then posts LINK_URL so the UI thread
	 * puts the latest history view back into the container that href cleared.
	 */
	private void openSite(String site) {
		Uri uri = Uri.parse(site);
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		this.context.startActivity(i);

		Message msg = new Message();
		msg.what = LINK_URL;
		reportViewHandler.sendMessage(msg);
	}

	/**
	 * 跳转
	 * 
	 * @param href
	 */
	public void href(final String href) {
		HistoryModel latestHm;
		if (homeForward)
			latestHm = ReportProperty.getInstance().getHomeLatestHm();
		else
			latestHm = ReportProperty.getInstance().getLatestHm();

		latestHm.removeFlashCharts();// 滚动图表删除
		filterInfo = null;
		reportView.removeAllViews();
		addWaitImage();
		Log.d(TAG, "href>>" + href);
		new Thread() {
			@SuppressWarnings("deprecation")
			public void run() {
				try {
					// 内置演示模式下,链接为网址时直接打开网站
					if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_INNER_DEMO && href.indexOf("http://") != -1) {
						ReportViewManager.this.openSite(href);
					} else {
						String linkInfo = getHrefReportInfo(href);
						if (linkInfo == null) {
							Message msg = new Message();
							msg.obj = "超链接数据为空";
							errorHandler.sendMessage(msg);
						} else {
							JSONObject totalLinkJson = new JSONObject(linkInfo);
							GeeznLog.setLogLevel(totalLinkJson.optString("logLevel"));
							String isShortLink = totalLinkJson.optString("isShortLink");
							String result = totalLinkJson.optString("result");

							if ("false".equalsIgnoreCase(isShortLink)) {
								final String realUrl = result;
								ReportViewManager.this.openSite(realUrl);

							} else {
								// Accepts either a boolean-style isLml ("true"/"false") or an
								// islml that is already "1"/"0".
								if (totalLinkJson.has("isLml")) {
									currentHasQuery = "true".equals(totalLinkJson.getString("isLml")) ? "1" : "0";
								} else {
									currentHasQuery = totalLinkJson.getString("islml");
								}

								// Demo mode keys its files by the link text, so the id becomes the
								// href itself; the other modes take resid from the response.
								if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_ONLINE) {
									currentReportId = totalLinkJson.optString("resid");
								} else if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_INNER_DEMO) {
									currentReportId = href;
								} else if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_OFFLINE) {
									currentReportId = totalLinkJson.optString("resid");
								}

								// 非查询报表
								if ("0".equals(currentHasQuery)) {
									if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_INNER_DEMO) {
										// Outside demo mode the report payload sits one level
										// deeper, so the name is read at result.result.reportName.
										currentReportName = totalLinkJson.getJSONObject("result").optString("reportName");
									} else {
										currentReportName = totalLinkJson.getJSONObject("result").getJSONObject("result").optString("reportName");
									}
									isQueryShowing = false;
								} else {
									isQueryShowing = true;
								}
								
								
								String barInfo = "";
								currentPage = 1;
								byte resType = Byte.valueOf(totalLinkJson.getString("restype"));
								if (resType == ReportProperty.V5_REPORT_NORMAL) {
									if ("0".equals(currentHasQuery)) {
										if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_INNER_DEMO) { // demo
																															// 的
																															// 结果
																															// 层没有
																															// 一层
											result = totalLinkJson.toString();
										}
										// getPageCountFromReportJson needs islml and result.rs at
										// the top level. Outside demo mode the inner result string
										// has that shape; in demo mode the whole link JSON does.
										pageCount = getPageCountFromReportJson(new JSONObject(result));
									} else {
										pageCount = 1;
									}									

									// Example: a link ending "/rpt?a=1&b=2" leaves "a=1&b=2". With
									// no '?', indexOf gives -1 and the whole href is kept.
									herfJson = href.substring(href.indexOf("?") + 1, href.length());

									String json = "{\"reportType\":\"" + ReportProperty.V5_REPORT_NORMAL + "\", \"reportJson\":" + totalLinkJson
											+ ",\"href\":\"" + href + "\"" + ",\"linkInfo\":" + linkInfo + "}";

									JSONObject obj = new JSONObject(json);
									Message msg = new Message();
									msg.what = LINK_REPORT;
									msg.obj = obj;
									reportViewHandler.sendMessage(msg);

									barInfo = "{\"reportName\":\"" + currentReportName + "\",\"reportType\":\"" + ReportProperty.V5_REPORT_NORMAL
											+ "\",\"pageCount\":\"" + pageCount + "\",\"hasQuery\":\"" + currentHasQuery + "\",\"currentPage\":\"" + 1
											+ "\"}";
								} else if (resType == ReportProperty.V5_REPORT_INPUT) {

									pageCount = 1;

									Message msg = new Message();

									// The handler takes its input-report branch only if this
									// literal equals ReportProperty.V5_REPORT_INPUT.
									String json = "{\"reportType\":\"8\",\"href\":\"" + href + "\",\"linkInfo\":" + linkInfo + "}";

									JSONObject obj = new JSONObject(json);

									msg.obj = obj;
									msg.what = LINK_REPORT;
									reportViewHandler.sendMessage(msg);

									currentReportName = totalLinkJson.getString("resname");

									barInfo = "{\"reportName\":\"" + currentReportName + "\",\"reportType\":\"" + ReportProperty.V5_REPORT_INPUT
											+ "\",\"pageCount\":\"" + 1 + "\",\"hasQuery\":\"" + currentHasQuery + "\",\"currentPage\":\"" + 1 + "\"}";
								}
								// Runs on the worker thread, possibly before the UI thread has
								// drawn the posted report.
								if (hrefListener != null)
									hrefListener.onHref(barInfo);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
					Message msg = new Message();
					msg.obj = e.getLocalizedMessage();
					errorHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Only input reports have something to submit; other types do nothing.
	 */
	public void submit() {
		HistoryModel latestHm;
		if (homeForward)
			latestHm = ReportProperty.getInstance().getHomeLatestHm();
		else
			latestHm = ReportProperty.getInstance().getLatestHm();

		byte reportType = latestHm.getReportType();
		if (reportType == ReportProperty.V5_REPORT_INPUT) {
			InputReportViewManager manager = latestHm.getInputReportManager();
			manager.submit(null);
		}
	}

	/**
	 * Runs on the UI thread and draws whatever a worker fetched. VIEW_REPORT draws the first view
	 * and adds a history entry. TURN_PAGE redraws at the entry's zoom and updates that entry in
	 * place, so back() skips over pages. LINK_REPORT is like VIEW_REPORT but marks the entry as
	 * link-opened, or embeds a nested input-report manager. QUERY_REPORT puts the result into the
	 * latest entry. LINK_URL restores the latest entry's view. Any exception becomes a long toast.
	 */
	private Handler reportViewHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				GeeznLog.log(GeeznLog.DEBUG, "jdoe1:" + Thread.currentThread().getName());
				int what = msg.what;
				// LINK_URL messages carry no object, and casting null is allowed.
				JSONObject obj = (JSONObject) msg.obj;
				switch (what) {
				case VIEW_REPORT:
					String reportJson = obj.getString("reportJson");
					JSONObject reportObj = new JSONObject(reportJson);
					float initRate = 1;
					// Only data reports get a fit scale; a query form is drawn at 1.
					if ("0".equals(currentHasQuery))
						initRate = setInitRate(reportObj.getJSONObject("prop"), reportObj.getJSONObject("result"));

					handler = new ReportViewHandler(context, reportObj, currentReportId, ReportViewManager.this);
					StringBuffer sb = new StringBuffer();
					sb.append("{");
					// reportName is left empty here because saveHistory takes the name from
					// currentReportName.
					sb.append("\"reportType\":\"").append(ReportProperty.V5_REPORT_NORMAL).append("\"").append(", \"reportName\":\"").append("")
							.append("\"").append(",\"pageCount\":\"").append(pageCount).append("\"")
							.append(", \"hasQuery\":\"").append(currentHasQuery).append("\"").append(", \"reportType\":\"")
							.append(ReportProperty.V5_REPORT_NORMAL).append("\"").append(", \"reportJsonObj\":").append(reportObj)
							.append(", \"zoomData\":\"").append(1.0f).append("\"").append(", \"history_format\":\"").append(0).append("\"")
							.append(", \"linkName\":\"\"").append(",\"initRate\":\"").append(initRate).append("\"").append("}");
					String json = sb.toString();

					View view;
					// A report that opens with a query form stores only the form view; queryReport
					// later fills in the result view of the same entry.
					if ("1".equals(currentHasQuery)) {
						view = drawQueryView(reportObj);

						// 保存查询
						offline_saveQueryInfo(reportObj.toString(), currentReportId);

						saveHistory(json, null, view, ReportViewManager.this);
					} else {
						view = drawReportView(reportObj, initRate);

						// 保存报表
						offline_saveReportInfo(reportObj.toString(), currentReportId, (byte) what);

						saveHistory(json, view, null, ReportViewManager.this);
					}				
					break;
				case TURN_PAGE:
					String turnReportJson = obj.getString("reportJson");
					JSONObject turnReportObj = new JSONObject(turnReportJson);
					HistoryModel turnHm;
					if (homeForward)
						turnHm = ReportProperty.getInstance().getHomeLatestHm();
					else
						turnHm = ReportProperty.getInstance().getLatestHm();

					// Using the stored zoom keeps the user's zoom level across page turns.
					float turnInitRate = turnHm.getZoomData();

					handler = new ReportViewHandler(context, turnReportObj, currentReportId, ReportViewManager.this);

					View pageView = drawReportView(turnReportObj, turnInitRate);

					// 保存报表
					offline_saveReportInfo(turnReportObj.toString(), currentReportId, (byte) what);

					// Updating the existing entry instead of adding one keeps a single history
					// step per report regardless of paging.
					turnHm.setReportJsonObj(turnReportObj);

					turnHm.setReportView(pageView);

					turnHm.setCurrentPage(currentPage);
					break;
				case LINK_REPORT:
					String href = obj.optString("href");

					String linkName = getLinkNameFromUrl(href);

					byte reportType = Byte.valueOf(obj.getString("reportType"));

					HistoryModel hm;
					if (reportType == ReportProperty.V5_REPORT_NORMAL) {
						JSONObject reportObj1 = new JSONObject(obj.getString("reportJson"));
						
						// Outside demo mode the link response wraps the report in another result
						// layer.
						if (ReportProperty.getInstance().getNetState() != ReportProperty.NET_INNER_DEMO)
							reportObj1 = reportObj1.getJSONObject("result");
						float initRate1 = 1;
						
						if ("0".equals(currentHasQuery))
							initRate1 = setInitRate(reportObj1.getJSONObject("prop"), reportObj1.getJSONObject("result"));

						StringBuffer sb1 = new StringBuffer();
						sb1.append("{");
						sb1.append("\"reportId\":\"").append(currentReportId).append("\"").append(", \"reportName\":\"").append("")
								.append("\"").append(",\"pageCount\":\"").append(pageCount).append("\"")
								.append(", \"hasQuery\":\"").append(currentHasQuery).append("\"").append(", \"reportType\":\"")
								.append(ReportProperty.V5_REPORT_NORMAL).append("\"").append(", \"reportJsonObj\":").append(reportObj1)
								.append(", \"zoomData\":\"").append(1.0f).append("\"").append(", \"history_format\":\"").append(1).append("\"")
								.append(", \"linkName\":\"").append(linkName).append("\"").append(",\"initRate\":\"").append(initRate1)
								.append("\"").append("}");
						String info = sb1.toString();

						// 有查询
						if ("1".equals(currentHasQuery)) {
							View queryView = drawQueryView(reportObj1);

							// 保存查询
							String linkInfo = obj.optString("linkInfo");
							// Link-opened copies are saved under the link's last segment, matching
							// the name the offline branch of getHrefReportInfo resolves.
							offline_saveQueryInfo(linkInfo, linkName);

							saveHistory(info, null, queryView, ReportViewManager.this);
						} else {
							View reportView = drawReportView(reportObj1, initRate1);

							// 保存报表
							String linkInfo = obj.optString("linkInfo");
							// Passing 0 (VIEW_REPORT) names the file "<linkName>.txt".
							offline_saveReportInfo(linkInfo, linkName, (byte) 0);

							saveHistory(info, reportView, null, ReportViewManager.this);

							// saveHistory ran synchronously just above, so the latest entry is the
							// one just added. The link URL stored here is read by procLinkUrlParam
							// during page turns.
							if (homeForward)
								hm = ReportProperty.getInstance().getHomeLatestHm();
							else
								hm = ReportProperty.getInstance().getLatestHm();
							
							
							hm.setLinkUrl(href);
						}
					} else if (reportType == ReportProperty.V5_REPORT_INPUT) { // 录入类报表

						// Hands the raw link data to the input manager as reportData, along with
						// isFromLink "1" and the current homeForward.
						String inputInfo = "{\"reportId\":\"" + currentReportId + "\",\"appPath\":\"" + appPath + "\",\"w\":\"" + reportViewWidth
								+ "\",\"h\":\"" + reportViewHeight + "\",\"userName\":\"\",\"passWord\":\"\"" + ",\"reportData\":"
								+ obj.optString("linkInfo") + ",\"isFromLink\":\"1\",\"homeForward\":\"" + homeForward + "\"}";

						InputReportViewManager manager = new InputReportViewManager(context);
						manager.setHrefListener(hrefListener);
						manager.setZoomListener(zlistener);
						manager.setQueryListener(qlistener);

						reportView.removeAllViews();
						reportView.addView(manager.generateReport(inputInfo));

						// 保存报表
						String linkInfo = obj.optString("linkInfo");
						offline_saveReportInfo(linkInfo, linkName, (byte) 0);
					}
					break;
				case QUERY_REPORT:
					String queryReportJson = obj.getString("reportJson");
					JSONObject queryObj = new JSONObject(queryReportJson);
					// queryReport already checked for errors; this check covers an error flag that
					// still reaches the handler.
					if (queryObj.has("isError")) {
						String isError = queryObj.getString("isError");
						if ("1".equals(isError)) {
							String errorInfo = queryObj.getString("errorInfo");
							Message errorMsg = new Message();
							errorMsg.obj = errorInfo;
							errorHandler.sendMessage(errorMsg);
							return;
						}
					}

					// Query results are always fitted afresh, unlike page turns, which keep the
					// current zoom.
					float queryInitRate = setInitRate(queryObj.getJSONObject("prop"), queryObj.getJSONObject("result"));

					handler = new ReportViewHandler(context, queryObj, currentReportId, ReportViewManager.this);

					View resultView = drawReportView(queryObj, queryInitRate);
					HistoryModel queryHm;
					if (homeForward)
						queryHm = ReportProperty.getInstance().getHomeLatestHm();
					else
						queryHm = ReportProperty.getInstance().getLatestHm();
					// The result replaces the view of the entry that held the query form. hasQuery
					// "0" lets back() clear the query flag when it returns here.
					queryHm.setReportView(resultView);

					queryHm.setPageCount(pageCount);

					queryHm.setQueryInfo(filterInfo);

					queryHm.setHasQuery("0");
					queryHm.setReportJsonObj(queryObj);
					queryHm.setInitZoomData(queryInitRate);
					queryHm.setZoomData(queryInitRate);

					// 保存查询结果
					String zoomInfo = queryReportJson;

					// The QUERY_REPORT action names the file "<id>_<hash>_1.txt", the name
					// queryReportResult reads offline.
					offline_saveReportInfo(zoomInfo, currentReportId, QUERY_REPORT);
					break;
				case LINK_URL:
					// href emptied the container before opening the address, so the previous
					// report view is put back here.
					reportView.removeAllViews();
					
					if(homeForward)
						reportView.addView(ReportProperty.getInstance().getHomeLatestHm().getReportView());
					else 
						reportView.addView(ReportProperty.getInstance().getLatestHm().getReportView());
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
				Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();

			}
		}
	};

	/**
	 * Input reports track their own query form, so the question is passed to their manager.
	 */
	public boolean isQueryShowing() {
		HistoryModel latestHm;
		if (homeForward)
			latestHm = ReportProperty.getInstance().getHomeLatestHm();
		else
			latestHm = ReportProperty.getInstance().getLatestHm();

		byte reportType = latestHm.getReportType();
		if (reportType == ReportProperty.V5_REPORT_INPUT) {
			InputReportViewManager manager = latestHm.getInputReportManager();
			return manager.isQueryViewShowing();
		}
		return isQueryShowing;
	}

	/**
	 * 显示查询面板
	 */
	public void showQuery() {
		HistoryModel latestHm;
		if (homeForward)
			latestHm = ReportProperty.getInstance().getHomeLatestHm();
		else
			latestHm = ReportProperty.getInstance().getLatestHm();

		byte reportType = latestHm.getReportType();
		if (reportType == ReportProperty.V5_REPORT_INPUT) {
			InputReportViewManager inputReportManager = latestHm.getInputReportManager();
			inputReportManager.showQuery();
		} else {
			View queryView = latestHm.getQueryView();
			reportView.removeView(queryView);
			if (isQueryShowing) {
				isQueryShowing = false;
			} else {
				reportView.addView(queryView);
				try {// 查询的view高度改成填充全屏幕
					ViewGroup.LayoutParams lp = reportView.getLayoutParams();
					lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
					reportView.setLayoutParams(lp);
					reportView.invalidate();
				} catch (Exception e) {

				}
				isQueryShowing = true;
			}

			reportView.invalidate();
		}
	}

	public void setQueryListener(QueryListener listener) {
		this.qlistener = listener;
	}

	public void setZoomListener(ZoomListener listener) {
		this.zlistener = listener;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getPageCount() {
		return pageCount;
	}

	/**
	 * Reads the name from the latest history entry, not from currentReportName.
	 */
	public String getReportName() {
		HistoryModel latestHm;
		if (homeForward)
			latestHm = ReportProperty.getInstance().getHomeLatestHm();
		else
			latestHm = ReportProperty.getInstance().getLatestHm();
		return latestHm.getReportName();
	}

	/**
	 * 后退
	 * 
	 * @return
	 */
	public boolean back() {
		HistoryModel latest;
		if (homeForward) {
			Log.d(TAG, "homeHistory size:" + ReportProperty.getInstance().getHomeHistories().size());
			if (ReportProperty.getInstance().getHomeHistories().size() <= 1) {
				removeHistoryView(BACK_REPORT);
				ReportProperty.getInstance().getHomeHistories().clear();
				return true;
			}

			latest = ReportProperty.getInstance().getHomeHistories().get(ReportProperty.getInstance().getHomeHistories().size() - 2);
		} else {
			Log.d(TAG, "history size:" + ReportProperty.getInstance().getHistories().size());
			if (ReportProperty.getInstance().getHistories().size() <= 1) {
				removeHistoryView(BACK_REPORT);
				ReportProperty.getInstance().getHistories().clear();
				return true;
			}
			latest = ReportProperty.getInstance().getHistories().get(ReportProperty.getInstance().getHistories().size() - 2);
		}

		// Only "0" clears the flag; for an entry with a query form the current flag is left
		// unchanged.
		if ("0".equals(latest.getHasQuery())) // 没有查询
			isQueryShowing = false;

		// A view can have only one parent, so it is detached from any previous parent before being
		// added here.
		View previewView = latest.getReportView();
		ViewGroup parentView = (ViewGroup) previewView.getParent();
		if (parentView != null) {
			parentView.removeView(previewView);
		}

		reportView.removeAllViews();
		reportView.addView(previewView);

		// Puts back the scrolling charts that were removed when this entry was left.
		latest.addFlashCharts();

		currentReportId = latest.getReportId();
		currentPage = latest.getCurrentPage();
		pageCount = latest.getPageCount();
		currentHasQuery = latest.getHasQuery();
		currentReportName = latest.getReportName();
		filterInfo = latest.getQueryInfo();

		String barInfo = "{\"reportName\":\"" + latest.getReportName() + "\",\"reportType\":\"" + latest.getReportType() + "\",\"pageCount\":\""
				+ pageCount + "\",\"hasQuery\":\"" + latest.getHasQuery() + "\",\"currentPage\":\"" + currentPage + "\"}";

		hrefListener.onHref(barInfo);

		// Resources are released before the last element is dropped, so the lookup inside
		// removeHistoryView still sees the list with that element.
		removeHistoryView(BACK_REPORT);

		if (homeForward)
			ReportProperty.getInstance().getHomeHistories().remove(ReportProperty.getInstance().getHomeHistories().size() - 1);
		else
			ReportProperty.getInstance().getHistories().remove(ReportProperty.getInstance().getHistories().size() - 1);

		return false;
	}

	public boolean hasQuery() {
		return "1".equals(currentHasQuery);
	}

	/**
	 * 处理用户改变显示view的大小
	 * 
	 * @param reportViewW
	 * @param reportViewH
	 */
	public void changeViewSize(int reportViewW, int reportViewH) {
		try {
			reportViewWidth = reportViewW;
			reportViewHeight = reportViewH;
			HistoryModel hm;

			if (homeForward)
				hm = ReportProperty.getInstance().getHomeLatestHm();
			else
				hm = ReportProperty.getInstance().getLatestHm();

			JSONObject reportDataJsonObject = hm.getReportJsonObj();
			// init rate
			float initialScaleRate = 1.0f;
			JSONObject reportObj = hm.getReportJsonObj();

			String hasQuery = hm.getHasQuery();

			if ("0".equals(hasQuery) && reportObj.has("prop")) {
				initialScaleRate = setInitRate(reportObj.getJSONObject("prop"), reportObj.getJSONObject("result"));
			}
			hm.setZoomData(initialScaleRate);

			View newReportView = drawReportView(reportDataJsonObject, initialScaleRate);

			reportView.removeAllViews();
			reportView.addView(newReportView);

			// The renderer's lists are refreshed after the redraw so that a later back() or zoom
			// recycles the current bitmaps, not earlier ones.
			Map<WebView, AbsoluteLayout> webs = handler.getWebViews();
			hm.setFlashCharts(webs);
			hm.setAllBitmaps(handler.getBitmaps());
			reportView.removeView(loadingView);

			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) reportView.getLayoutParams();
			lp.width = reportViewW;
			lp.height = reportViewH;
			reportView.setLayoutParams(lp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Releases the latest entry's resources: every non-null scrolling-chart bitmap is recycled and
	 * its slot nulled so it can't be drawn again. The view and chart map are cleared. The report
	 * JSON is kept only when the action is ZOOM_REPORT, since a zoom redraw still needs it.
	 */
	private void removeHistoryView(int what) {
		HistoryModel latest;
		if (homeForward)
			latest = ReportProperty.getInstance().getHomeLatestHm();
		else
			latest = ReportProperty.getInstance().getLatestHm();

		// 移除滚动图形的bitmap
		List<Bitmap> allBitmaps = latest.getAllBitmaps();
		if (allBitmaps != null) {// 移除所有滚动图形
			for (int i = 0, len = allBitmaps.size(); i < len; i++) {
				if (allBitmaps.get(i) != null)
					allBitmaps.get(i).recycle();
				allBitmaps.set(i, null);
			}
		}

		if (what != ZOOM_REPORT)
			latest.setReportJsonObj(null);

		latest.setReportView(null);
		latest.setFlashCharts(null);

	}

	/**
	 * Saves a copy for offline use on a new thread, only when online with autoSave set to 1.
	 * Names: VIEW_REPORT "<id>.txt", TURN_PAGE "<id>_<page>.txt" or "<id>_<hash>_<page>.txt" with
	 * a filter, QUERY_REPORT "<id>_<hash>_1.txt". Example: id "r1", page 3, no filter gives
	 * "r1_3.txt", the name getReportData reads offline. filterInfo and currentPage are read when
	 * the thread runs, not when it is queued.
	 */
	private void offline_saveReportInfo(final String json, final String id, final byte action) {
		new Thread() {
			public void run() {
				GeeznLog.log(GeeznLog.DEBUG, "jdoe3:" + Thread.currentThread().getName());
				byte net = ReportProperty.getInstance().getNetState();
				byte autoSave = ReportProperty.getInstance().getAutoSave();
				if (net == ReportProperty.NET_ONLINE && autoSave == 1) {
					String name = "";
					switch (action) {
					case VIEW_REPORT: // 普通非查询报表
						name = id + ".txt";
						break;
					case TURN_PAGE: // 普通非查询报表的翻页
						if (filterInfo == null) { // 非查询
							name = id + "_" + getCurrentPage() + ".txt";
						} else { // 查询结果报表
							name = id + "_" + filterInfo.hashCode() + "_" + getCurrentPage() + ".txt";
						}
						break;
					case QUERY_REPORT: // 查询结果报表
						name = id + "_" + filterInfo.hashCode() + "_1" + ".txt";
						break;
					case LINK_REPORT:// 超链接
						break;
					case LINK_URL: // 直接跳网址
						break;
					}
					OffLineManager.offLine_writeTxt2SDCard(json, name, appPath);
				}
			}
		}.start();
	}

	/**
	 * Query forms go to "<id>_query.txt", which offLine_getReportFileName prefers over the plain
	 * snapshot.
	 */
	private void offline_saveQueryInfo(final String json, final String id) {
		new Thread() {
			public void run() {
				GeeznLog.log(GeeznLog.DEBUG, "jdoe4:" + Thread.currentThread().getName());
				byte net = ReportProperty.getInstance().getNetState();
				byte autoSave = ReportProperty.getInstance().getAutoSave();
				if (net == ReportProperty.NET_ONLINE && autoSave == 1) {
					String name = id + "_query" + ".txt";
					OffLineManager.offLine_writeTxt2SDCard(json, name, appPath);
				}
			}
		}.start();
	}

	/**
	 * The panel is removed and re-added so it moves to the last child position and doesn't appear
	 * twice. If WaitPanel can't be built, a plain TextView is shown instead; that view isn't
	 * stored, so the next call tries WaitPanel again.
	 */
	private void addWaitImage() {
		if (loadingView != null) {
			reportView.removeView(loadingView);
			reportView.addView(loadingView);
			reportView.invalidate();
		} else {
			try {
				loadingView = new WaitPanel(context, "");
				reportView.addView(loadingView);
				reportView.invalidate();
			} catch (Exception e) {
				e.printStackTrace();
				GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
				TextView loadingView = new TextView(context);
				loadingView.setText("");
				reportView.addView(loadingView);
				reportView.invalidate();
			}
		}
	}

	/**
	 * Loads raw report JSON for VIEW_REPORT or TURN_PAGE. A page turn takes the id from the latest
	 * history entry, a first view takes it from the request. Online it posts the URL from
	 * referUrl. Demo mode reads the bundled file for the page (default 1), or the stored query
	 * result on page 1 when a filter is set. Offline builds the same names offline_saveReportInfo
	 * writes. Returns null when no file exists or the state matches no branch.
	 */
	private String getReportData(JSONObject requestObj, byte action) throws Exception {
		String data = null;
		String reportId = null;
		if (action == TURN_PAGE) { // 翻页
			if (homeForward)
				reportId = ReportProperty.getInstance().getHomeLatestHm().getReportId();
			else
				reportId = ReportProperty.getInstance().getLatestHm().getReportId();
		} else if (action == VIEW_REPORT) {
			reportId = requestObj.getString("reportId");
		}

		if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_ONLINE) { // 在线
			String url = referUrl(reportId, requestObj, action);

			// 日志中不输出密码
			Log.d(TAG, "url>>" + url.replaceAll("&password=[^&]*", "&password=***"));

			data = Client.getInstance().post(url);
		} else if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_INNER_DEMO) { // demo
			int page = Integer.parseInt(getReportJsonValue(requestObj, "page"));

			String path;
			// filterInfo不为空并且是第一页时读取查询结果
			if (filterInfo != null && page == 1) {
				path = OffLineManager.innerDemo_getTxtFileName(context, reportId, (byte) 2, -1); // 查询报表,因为结果是一张无条件的普通报表,存的是query结果
			} else { // 查看普通报表的具体数据
				path = OffLineManager.innerDemo_getTxtFileName(context, reportId, action, page);
			}
			data = FileOperator.readFile(context, path);
		} else if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_OFFLINE) { // 离线

			String txt = null;
			if (action == TURN_PAGE) { // 翻页
				if (filterInfo != null) { // 查询报表
					txt = reportId + "_" + filterInfo.hashCode() + "_" + Integer.parseInt(getReportJsonValue(requestObj, "page")) + ".txt";
				} else { // 无条件报表
					// 先查第一页的快照; 若第一页无快照,则按用户要求来
					int page = Integer.parseInt(getReportJsonValue(requestObj, "page"));
					txt = reportId + ".txt";
					// Example: page 1 with "r1.txt" saved reads "r1.txt"; page 1 without it, or
					// page 2, reads "r1_1.txt" or "r1_2.txt".
					if (page == 1 && OffLineManager.offLine_hasFile(appPath, txt)) {
						txt = reportId + ".txt";
					} else {
						txt = reportId + "_" + page + ".txt";
					}
				}
			} else if (action == VIEW_REPORT) { // 非翻页
				txt = offLine_getReportFileName(appPath, reportId); // 查询的快照或普通报表快照都可以读到
			}

			if (OffLineManager.offLine_hasFile(appPath, txt)) {
				data = OffLineManager.offLine_readTxtFromSDCard(appPath, txt);
			}
		}

		return data;
	}

	/**
	 * Builds the data-request URL: resource id, resType (default "1"), credentials and, when
	 * procLinkUrlParam yields a filter, the Base64 query JSON. Page turns also add gzn_page and
	 * the stored link query string. If procLinkUrlParam throws, nowFilter keeps its initial value
	 * and still passes the null check.
	 */
	private String referUrl(String reportId, JSONObject requestObj, byte action) {
		String url = appPath + "/RqMobileServlet" + ";jsessionid=" + ReportProperty.getInstance().getJsessionid()
				+ "?action=R0VUUkVQT1JUREFUQQ,,&resid=";
		url += Base64Util.encode(reportId);
		url += "&resType=" + getReportJsonValue(requestObj, "reportType");// 所取报表的类型
		url += "&username=" + Base64Util.encode(ReportProperty.getInstance().getUserName()) + "&password="
				+ Base64Util.encode(ReportProperty.getInstance().getUserPassword());

		String nowFilter = "";

		try {
			nowFilter = procLinkUrlParam(action);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (nowFilter != null) {
			url += "&qryType=commonJson";
			url += "&qryJson=" + Base64Util.encode(nowFilter.toString());
		}

		if (action == TURN_PAGE) { // 翻页
			url += "&gzn_page=" + getReportJsonValue(requestObj, "page");
			if (herfJson != null && !"".equals(herfJson)) {
				url += "&" + herfJson;
			}
		}

		return url;
	}

	/**
	 * For page turns of a link-opened report, merges the link's own parameters into the filter.
	 * Each parameter after '?' in the stored link URL, except paramStyle, has its value
	 * Base64-decoded and the pairs are joined with ';'. Example: "a=X&paramStyle=P&b=Z" becomes
	 * "a=x;b=z". That is appended to an existing args value ("k=v;a=x;b=z") or wrapped in a new
	 * filter with empty macros and sql. Every parameter must contain '=', or substring throws.
	 */
	private String procLinkUrlParam(byte action) throws JSONException {
		String nowFilter = filterInfo;
		if (action == TURN_PAGE) {
			
			String linkUrl;
			if(homeForward)
				linkUrl = ReportProperty.getInstance().getHomeLatestHm().getLinkUrl();
			else 
				linkUrl = ReportProperty.getInstance().getLatestHm().getLinkUrl();
			if (linkUrl != null && linkUrl.indexOf("?") != -1) {
				String linkparam = linkUrl.substring(linkUrl.indexOf("?") + 1);
				String linkparamDecode = "";
				String[] linkparams = linkparam.split("&");

				int len = linkparams.length;
				for (int i = 0; i < len; i++) {
					String paramName = linkparams[i].substring(0, linkparams[i].indexOf("="));
					if ("paramStyle".equals(paramName))
						continue;
					String paramValue = linkparams[i].substring(linkparams[i].indexOf("=") + 1);
					String paramValue1 = new String(Base64Util.decode(paramValue));
					linkparamDecode += paramName + "=" + paramValue1;
					if (i != len - 1)
						linkparamDecode += ";";
				}

				if (nowFilter == null) {
					nowFilter = "{\"args\":\"" + linkparamDecode + "\",\"macros\":[],\"sql\":[]}";
				} else {
					JSONObject filterObj = new JSONObject(nowFilter);
					String paramnow = filterObj.optString("args");
					if (paramnow != null && !"".equals(paramnow)) {
						filterObj.put("args", paramnow + ";" + linkparamDecode);
					} else {
						filterObj.put("args", linkparamDecode);
					}
					nowFilter = filterObj.toString();
				}
			}
		}
		return nowFilter;
	}

	/**
	 * Worker that fetches and pre-checks report data. It takes the inline reportData if the
	 * request has one, otherwise calls getReportData. It tells reportLoadLinstener the page info
	 * (or only the query flag), except on page turns, and then stops at an isError response. Next
	 * it updates pageCount, currentHasQuery and the query flag, and posts the action to
	 * reportViewHandler. Null or empty data becomes a "read failed" toast. The listener is
	 * notified before the error check, so an error response can still trigger onLoad.
	 */
	private void getReportDataThread(final byte action, final String reportInfo) {
		new Thread() {
			public void run() {
				try {
					JSONObject requestObj = new JSONObject(reportInfo);
					// Page-turn requests carry the latest entry's id, so the id is unchanged on a
					// turn.
					currentReportId = requestObj.optString("reportId");// 报表id

					String data;
					if (requestObj.has("reportData")) {
						data = requestObj.getString("reportData");
						Log.d(TAG, "From reportData:>>" + data);
					} else {
						data = getReportData(requestObj, action);
						Log.d(TAG, "From get data:>>" + data);
					}

					if (data != null && !"".equals(data)) { // 请求到有效数据
						JSONObject reportObj = new JSONObject(data);
						GeeznLog.setLogLevel(reportObj.optString("logLevel"));

						// 查询概览
						String islml = reportObj.optString("islml");
						// In result data, result.rs holds pN (the current page) and pAN (the page
						// count).
						if ("0".equals(islml)) { // 结果数据
							JSONObject resultObj = (JSONObject) reportObj.opt("result");
							JSONObject rsObj = (JSONObject) resultObj.opt("rs");
							String nowPage = rsObj.optString("pN");
							String allPage = rsObj.optString("pAN");
							currentReportName = resultObj.optString("reportName");
							String hasQuery = reportObj.optString("islml");

							if (reportLoadLinstener != null && action != TURN_PAGE) {
								String tempJson = "{\"reportId\":\"" + currentReportId + "\",\"currentPage\":" + nowPage + ",\"reportName\":\""
										+ currentReportName + "\",\"pageCount\":\"" + allPage + "\",\"hasQuery\":\"" + hasQuery + "\"," + "\"action\":\""
										+ action + "\"}";
								reportLoadLinstener.onLoad(tempJson);
							}
						} else { // 仅查询
							String tempJson = "{\"reportId\":\"" + currentReportId + "\",\"hasQuery\":\"" + islml + "\"}";
							if (reportLoadLinstener != null && action != TURN_PAGE) {
								reportLoadLinstener.onLoad(tempJson);
							}
						}

						if (reportObj.has("isError")) {
							String isError = reportObj.getString("isError");
							if ("1".equals(isError)) {
								String errorInfo = reportObj.getString("errorInfo");
								Message msg = new Message();
								msg.obj = errorInfo;
								errorHandler.sendMessage(msg);
								return;
							}
						}

						pageCount = getPageCountFromReportJson(reportObj);
						currentHasQuery = reportObj.optString("islml");

						if ("1".equals(currentHasQuery))
							isQueryShowing = true;

						String info = "{\"reportType\":\"" + ReportProperty.V5_REPORT_NORMAL + "\", \"reportJson\":" + data + "}";

						JSONObject obj = new JSONObject(info);
						Message msg = new Message();
						msg.what = action;
						msg.obj = obj;
						reportViewHandler.sendMessage(msg);
					} else {
						if (errorHandler != null) {
							Message msg = new Message();
							msg.obj = "读取报表数据失败";
							errorHandler.sendMessage(msg);
						}
					}
				} catch (Exception de) {
					de.printStackTrace();
					GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(de));
					Message msg = new Message();
					msg.obj = de.getLocalizedMessage();
					errorHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Returns result.rs.pAN for data responses (islml "0"). For query-form responses, which have
	 * no page count, it keeps the current field value. Missing fields in a data response yield 1.
	 */
	private int getPageCountFromReportJson(JSONObject reportObj) {
		int pageCount = 1;
		try {
			String hasQuery = reportObj.optString("islml");
			if ("0".equals(hasQuery)) { // 取result层下rs的总页数
				pageCount = reportObj.getJSONObject("result").getJSONObject("rs").getInt("pAN");
			} else { // 有查询--没页数,用原页数
				pageCount = this.pageCount;
			}
		} catch (Exception e) {
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
		}
		return pageCount;
	}

	/**
	 * Recognises only reportType and page, both defaulting to "1"; any other name returns an empty
	 * string.
	 */
	private String getReportJsonValue(JSONObject showReportJsonObject, String nodeName) {
		String rlt = "";
		if ("reportType".equals(nodeName)) {
			if (showReportJsonObject.has(nodeName))
				rlt = showReportJsonObject.optString(nodeName);
			else
				rlt = "1";
		} else if ("page".equals(nodeName)) {
			if (showReportJsonObject.has(nodeName))
				rlt = showReportJsonObject.optString(nodeName);
			else
				rlt = "1";
		}
		return rlt;
	}

	/**
	 * Handles touches on the report area and always returns true. Touches outside the parent's
	 * bounds, measured from the container's window position, are ignored. One finger: a horizontal
	 * swipe of at least a third of the parent width moves currentPage by one within 1..pageCount
	 * and tells quickTurnPageListener, which is expected to load the page. Two fingers:
	 * pointer-down snapshots the view into a popup, moves scale the snapshot, and pointer-up
	 * commits the new zoom and redraws.
	 */
	public boolean disTouchEvent(MotionEvent event) {
		// 触摸点不在预览view范围内(被menu遮住),则所有事件不处理
		location = new int[2];
		reportView.getLocationInWindow(location);

		if (event.getX() < location[0] || event.getX() > (location[0] + ((View) reportView.getParent()).getWidth()) || event.getY() < location[1]
				|| event.getY() > (location[1] + ((View) reportView.getParent()).getHeight())) {
			return true;
		}
		// view被menu遮住 事件不处理 end

		long t1 = event.getDownTime();
		long gap = t1 - lastTouchDownTime;

		// 单点触摸:
		if (event.getPointerCount() == 1) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				oldX = event.getX();
				newX = 0;
				break;

			case MotionEvent.ACTION_MOVE:
				newX = event.getX();
				break;

			case MotionEvent.ACTION_UP:
				// newX stays 0 when no move happened after down, so a tap ends here.
				if (newX == 0)
					return true;

				// Example: a parent 900 px wide gives an integer threshold of 300 px.
				int halfOf = ((View) reportView.getParent()).getWidth() / 3;
				if (Math.abs(newX - oldX) >= halfOf) {// 手指滑过view宽度三分之一表示翻页
					if (newX > oldX) { // 手指向右移动，即向前翻页
						if (currentPage <= 1)
							break;
						currentPage--;
					} else {// 手指向左移动，即向后翻页
						if (currentPage == pageCount)
							break;
						currentPage++;
					}

					if (quickTurnPageListener != null) {
						String info = "{\"currentPage\":\"" + currentPage + "\",\"pageCount\":\"" + pageCount + "\"}";
						quickTurnPageListener.onQuickTurnPage(info);
					}
				}
				break;
			}
		} else if (event.getPointerCount() == 2) {
			// Masking strips the pointer index so ACTION_POINTER_DOWN/UP match for any finger.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_POINTER_DOWN:
				// getDownTime() is the time of the gesture's first ACTION_DOWN, so later
				// pointer-downs in the same gesture give a gap of 0. Only the first second-finger
				// press in each gesture opens the popup.
				if (gap > 1) {// '2+'指 --> 多指触摸屏幕,需确认时间差
					cutScreenBitmap = cutScreen(); // 截取屏幕
					savedMatrix.set(matrix);
					oldDist = ReportGesture.getInstance().spacing(event);
					newDist = oldDist;
					mid = new PointF();
					ReportGesture.getInstance().midPoint(mid, event);
					// 跳转截屏页面
					jumpScalePage();
				}
				lastTouchDownTime = t1;
				break;
			case MotionEvent.ACTION_POINTER_UP: // '2+'指 --> 多指离开触摸屏幕
				try {
					HistoryModel hm;
					if (homeForward)
						hm = ReportProperty.getInstance().getHomeLatestHm();
					else
						hm = ReportProperty.getInstance().getLatestHm();

					if (screenPop != null && screenPop.isShowing()) {
						matrix = new Matrix();
						savedMatrix = new Matrix();
						float gesScale;
						String info = "{\"canZoomIn\":\"1\",\"canZoomOut\":\"1\"}";
						JSONObject obj = new JSONObject(info);
						// Example: zoom 1.0 and fingers moving from 400 px to 200 px apart give
						// 0.5, raised to MIN_ZOOMOUT if lower. Reaching the bound exactly disables
						// further zooming out.
						if (oldDist > newDist) { // 缩小, 不低于最小缩小倍数
							float scale = newDist / oldDist;

							gesScale = scale * hm.getZoomData();
							gesScale = Math.max(gesScale, HistoryModel.MIN_ZOOMOUT);
							if (gesScale == HistoryModel.MIN_ZOOMOUT) {// 已到最小缩小倍数
								obj.put("canZoomOut", "0");
							}
						} else { // 放大, 不超过最大放大倍数
							float scale = newDist / oldDist;
							Log.d("==up图片放大倍数==", "=====" + scale);
							gesScale = scale * hm.getZoomData();
							Log.d("==up报表放大倍数==", "=====" + gesScale);
							gesScale = Math.min(gesScale, HistoryModel.MAX_ZOOMIN);
							if (gesScale == HistoryModel.MAX_ZOOMIN) {// 已到最大放大倍数
								obj.put("canZoomIn", "0");
							}

							Log.d("==up在当前报表基础上放大（约束后）==", hm.getZoomData() + "=====" + gesScale);
						}
						hm.setZoomData(gesScale);

						Message msg = new Message();
						msg.what = ZOOM_REPORT;
						reportZoomHandler.sendMessage(msg);

						if (zlistener != null) {
							zlistener.onZoom(obj.toString());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
				}
				break;
			case MotionEvent.ACTION_MOVE: { // '2+'指 --> 多指滑动,两指距离变化大于10时截图才缩放
				if (screenPop != null && screenPop.isShowing()) {
					newDist = ReportGesture.getInstance().spacing(event);
					// Example: at zoom 2.0 a finger ratio of 1.5 gives 3.0, which is clamped. The
					// matrix then scales by clamped/2.0, so the snapshot previews the change
					// relative to the zoom it was captured at. Scaling pivots on the top-left
					// corner.
					if (Math.abs(newDist - oldDist) > 10f) {
						matrix.set(savedMatrix);
						float scale = newDist / oldDist;
						Log.d("==move==", scale + "=AAAAAAAAAA=");

						HistoryModel hm;
						if (homeForward)
							hm = ReportProperty.getInstance().getHomeLatestHm();
						else
							hm = ReportProperty.getInstance().getLatestHm();

						float gesScale = scale * hm.getZoomData();
						Log.d("==move==", hm.getZoomData() + "=BBBBBBBBBBB=" + gesScale);
						gesScale = Math.min(gesScale, HistoryModel.MAX_ZOOMIN);
						gesScale = Math.max(gesScale, HistoryModel.MIN_ZOOMOUT);
						Log.d("==move==", "=CCCCCCCCC=" + gesScale);

						scale = gesScale / hm.getZoomData();
						Log.d("==move==", scale + "=dddddddddd=");
						matrix.postScale(scale, scale, 0, 0);
						cutedImage.setImageMatrix(matrix);
					}
				}
				break;
			}
			}
		}
		return true;
	}

	/**
	 * Returns the view's drawing-cache bitmap. The view owns it, and jumpBack releases it with
	 * destroyDrawingCache, so it stays valid only until the zoom redraw.
	 */
	private Bitmap cutScreen() {
		reportView.setDrawingCacheEnabled(true);
		reportView.buildDrawingCache();
		Bitmap cutScreenBitmap = reportView.getDrawingCache();
		return cutScreenBitmap;
	}

	/**
	 * Shows the snapshot over the report. The renderer's touch layout must hold an ImageView as
	 * its first child. The popup is sized to the snapshot, and showAsDropDown with a y offset of
	 * minus the view's height places it over the view. A background drawable plus
	 * outside-touchable lets a touch outside dismiss it. Nothing is shown before a report has been
	 * drawn, since the renderer is needed.
	 */
	private void jumpScalePage() {
		if (screenCutedLayout == null && handler != null) {
			screenCutedLayout = handler.createTouchView();
		}
		if (screenCutedLayout != null) {
			cutedImage = (ImageView) screenCutedLayout.getChildAt(0);
			cutedImage.setImageBitmap(cutScreenBitmap);

			screenPop = new PopupWindow(screenCutedLayout);
			screenPop.setWidth(cutScreenBitmap.getWidth());
			screenPop.setHeight(cutScreenBitmap.getHeight());
			screenPop.setBackgroundDrawable(new BitmapDrawable());
			screenPop.setOutsideTouchable(true);
			screenPop.setFocusable(true);
			screenPop.showAsDropDown(reportView, 0, -reportView.getHeight());
		}
	}

	/**
	 * Closes the popup and drops the snapshot cache after a zoom redraw.
	 */
	private void jumpBack() {
		if (screenPop != null) {
			screenPop.dismiss();
		}
		reportView.destroyDrawingCache();
		cutScreenBitmap = null;
	}

	/**
	 * Redraws the latest entry at its stored zoomData. Its charts are detached and the container
	 * cleared, then the view is drawn by the input manager or by the renderer. The new view is
	 * stored in the entry, chart and bitmap references are refreshed from the renderer, and the
	 * pinch popup is closed.
	 */
	private android.os.Handler reportZoomHandler = new android.os.Handler() {
		public void handleMessage(Message msg) {

			HistoryModel hm;
			if (homeForward)
				hm = ReportProperty.getInstance().getHomeLatestHm();
			else
				hm = ReportProperty.getInstance().getLatestHm();

			hm.removeFlashCharts();
			JSONObject reportDataJsonObject = hm.getReportJsonObj();
			float initialScaleRate = hm.getZoomData();

			reportView.removeAllViews();
			View gez_reportView;
			if (ReportProperty.V5_REPORT_INPUT == hm.getReportType()) {
				InputReportViewManager manager = hm.getInputReportManager();
				gez_reportView = manager.drawInputReportView(initialScaleRate);
			} else {
				gez_reportView = handler.drawReportView(reportDataJsonObject, initialScaleRate, reportViewWidth, reportViewHeight, appPath);
			}

			reportView.addView(gez_reportView);

			hm.setReportView(gez_reportView);

			Map<WebView, AbsoluteLayout> webs = handler.getWebViews();
			hm.setFlashCharts(webs);
			hm.setAllBitmaps(handler.getBitmaps());

			jumpBack(); // 跳回
		}
	};

	public HrefListener getHrefListener() {
		return hrefListener;
	}

	public void setHrefListener(HrefListener hrefListener) {
		this.hrefListener = hrefListener;
	}

	public void setQuickTurnPageListener(QuickTurnPageListener quickTurnPageListener) {
		this.quickTurnPageListener = quickTurnPageListener;
	}

	public ReportLoadedListener getReportLoadLinstener() {
		return reportLoadLinstener;
	}

	public void setReportLoadLinstener(ReportLoadedListener reportLoadLinstener) {
		this.reportLoadLinstener = reportLoadLinstener;
	}

	/**
	 * Shows the message text and removes the spinner so a failed load doesn't leave it spinning.
	 * String.valueOf turns a null message into "null".
	 */
	private Handler errorHandler = new Handler() {
		public void handleMessage(Message msg) {
			String error = String.valueOf(msg.obj);
			Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
			reportView.removeView(loadingView);
		}
	};
}

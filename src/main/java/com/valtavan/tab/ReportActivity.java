/*
 * Shows one report inside an Activity, with a top bar (name, page indicator, query, submit) and a
 * bottom bar (home, previous, next, more) built around the view that ReportViewManager generates
 * from the "forwardMsg" intent extra. ReportViewManager reports load, query, link, page-jump and
 * zoom events through the listener callbacks, and each callback packs the bar state into a
 * Message. When homeForward is set, that Message goes to the group handler; otherwise
 * reportHandler or hrefHandler applies it on the main thread. onCreate must parse the extra first,
 * because that sets homeForward, isHomeReport and the report size, and the bottom bar can only be
 * built once the report view exists. The screen also switches between portrait and landscape and
 * shares the report to WeChat, QQ or Weibo.
 */
package com.valtavan.tab;

import static com.ixrotor.mobile.service.ReportProperty.NET_ONLINE;
import static com.ixrotor.mobile.service.ReportProperty.V5_REPORT_INPUT;
import static com.ixrotor.mobile.service.ReportProperty.V5_REPORT_NORMAL;
import static com.ixrotor.mobile.service.ReportProperty.isScreenChange;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavan.mobile.configs.CustomerConfigs;
import com.valtavan.mobile.listener.HrefListener;
import com.valtavan.mobile.listener.OrientationSensorListener;
import com.valtavan.mobile.listener.QueryListener;
import com.valtavan.mobile.listener.QuickTurnPageListener;
import com.valtavan.mobile.listener.ReportLoadedListener;
import com.valtavan.mobile.listener.ZoomListener;
import com.valtavan.mobile.managers.ReportActivityManager;
import com.valtavan.mobile.notify.NotifyTimer;
import com.valtavan.mobile.report.OffLineManager;
import com.valtavan.mobile.report.PageListWindow;
import com.valtavan.mobile.report.QueryStyleTool;
import com.valtavan.mobile.report.ReportViewManager;
import com.valtavan.mobile.util.GeeznLog;
import com.valtavan.mobile.util.GeeznResourceInflater;
import com.valtavan.mobile.util.IconFontUtil;
import com.valtavan.mobile.v4.V4IntentParam;
import com.ixrotor.mobile.inputreport.engine.PhoteCallBridge;
import com.ixrotor.mobile.service.ReportProperty;
import com.ixrotor.mobile.util.DipUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as every listener ReportViewManager accepts, so all bar updates come back into
 * this class as JSON strings.
 */
public class ReportActivity extends Activity implements QueryListener,
		ZoomListener, HrefListener, QuickTurnPageListener,
		ReportLoadedListener {

	/**
	 * Message codes that reportHandler handles; hrefHandler ignores msg.what and always treats its
	 * message as bar info.
	 */
	private static final byte UPDATE_ACTIVITY_BAR = 0;
	private static final byte UPDATE_QUERY_VIEW = 1;

	ReportViewManager reportViewManager = null;
	private LinearLayout containerLayout = null;
	private View reportView = null;
	private View topBarView = null; 
	private RelativeLayout back_button = null;
	private TextView reportNameTextView = null;
	private View bottomBarView = null; 
	private PopupWindow moreOptionsWindow = null; 
	/**
	 * Filled only when null, by the first bar this instance builds. initShareLayout relies on it
	 * already being set.
	 */
	private LayoutInflater inflater = null; 
	/**
	 * Kept as the string "1" or "0" taken from the report's "hasQuery" value;
	 * onConfigurationChanged restores both bars only while it equals "0".
	 */
	private String hasQuery = "0";
	private Toast showReportNameToast = null;
	/** When the name toast was last shown; a short toast stays about 2 s. */
	private long reportNameShownAt;
	private SensorManager sm; 
	private Sensor sensor;
	private OrientationSensorListener orientationListener; 
	/**
	 * Created with the default looper while the Activity is constructed, so handleMessage runs on
	 * the main thread and may touch views; generateBottomBar posts one message here once the bar
	 * fields are assigned.
	 */
	private Handler updateBottomBarMainHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The home button icon depends on isHomeReport, which buildRequestJson must already
			// have read from the intent.
			if (isHomeReport) {
				IconFontUtil.getInstance().createVectorView(ReportActivity.this,
						rb_home, 22, "gezico_m_shouyenew", "#25549B"); 
			} else {
				IconFontUtil.getInstance().createVectorView(ReportActivity.this,
						rb_home, 22, "gezico_m_APPziyuanguanli", "#25549B");
			}
			IconFontUtil.getInstance().createVectorView(ReportActivity.this,
					rb_last, 22, "gezico_m_fanhuinew", "#25549B");

			IconFontUtil.getInstance().createVectorView(ReportActivity.this,
					rb_next, 22, "gezico_m_xiayiye", "#25549B");

			IconFontUtil.getInstance().createVectorView(ReportActivity.this,
					rb_more, 22, "gezico_m_gengduo", "#25549B"); 
			IconFontUtil.getInstance().createVectorView(ReportActivity.this,
					ex_zoomin, 22, "gezico_m_fangda", ""); 
			IconFontUtil.getInstance().createVectorView(ReportActivity.this,
					ex_zoomout, 22, "gezico_m_suoxiao", ""); 
			IconFontUtil.getInstance().createVectorView(ReportActivity.this,
					ex_share, 22, "gezico_m_fenxianglanse", "#4A7DB1");

		}
	};

	/**
	 * Applies bar state on the main thread; every message it gets carries a JSONObject with
	 * reportType, currentPage and pageCount.
	 */
	private Handler reportHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			// Example: {"reportType":"<normal>","currentPage":"2","pageCount":"5"} enables both
			// page buttons and shows "2/5"; with pageCount "1", or with any other type, the page
			// indicator is hidden.
			case UPDATE_ACTIVITY_BAR:
				JSONObject obj = (JSONObject) msg.obj;
				setReportName();
				// A message without reportType is treated as a normal report.
				String restType = String.valueOf(V5_REPORT_NORMAL);
				if (obj.has("reportType")) {
					restType = obj.optString("reportType");
				}
				String pageCount = null;
				String barInfo = "{\"reportName\":\"\"," + "\"reportType\":\""
						+ restType + "\"," + "\"currentPage\":\""
						+ obj.optString("currentPage") + "\","
						+ "\"pageCount\":\"" + obj.optString("pageCount") + "\","
						+ "\"hasQuery\":\"\"" + "}";
				setPageTurnState(barInfo);
				pageCount = obj.optString("pageCount");
				if (pageCount == null || "1".equals(pageCount)
						|| !restType.equals(String.valueOf(V5_REPORT_NORMAL))) {
					pageView.setVisibility(View.GONE);
				} else {
					pageView.setVisibility(View.VISIBLE);
					pageView.setText(obj.optString("currentPage") + "/"
							+ pageCount);
				}
				// When the report has a query panel, both bars stay hidden while that panel is
				// open, so the panel keeps the full screen.
				if ("1".equals(hasQuery)) { 
					queryView.setVisibility(View.VISIBLE);
					if (reportViewManager.isQueryShowing()) {
						topBarView.setVisibility(View.GONE);
						bottomBarView.setVisibility(View.GONE);
					} else {
						topBarView.setVisibility(View.VISIBLE);
						bottomBarView.setVisibility(View.VISIBLE);
					}
				} else { 
					queryView.setVisibility(View.GONE);
				}
				// An open query panel disables next and hides the page indicator whatever the page
				// numbers are; otherwise the buttons are recoloured from the manager's live page
				// state.
				if (reportViewManager.isQueryShowing()) {
					if (rb_next != null) {
						rb_next.setEnabled(false);
						changViewBackColor(rb_next, "#727272");
					}

					pageView.setVisibility(View.GONE);
				} else {
					if (reportViewManager.getPageCount() != reportViewManager
							.getCurrentPage()) {
						rb_next.setEnabled(true);
						changViewBackColor(rb_next, "#25549B");
					} else {
						changViewBackColor(rb_next, "#727272");
					}
					if (reportViewManager.getCurrentPage() != 1) {
						rb_last.setEnabled(true);
						changViewBackColor(rb_last, "#25549B");
					} else {
						changViewBackColor(rb_last, "#727272");
					}
				}
				break;
			// Sent by onLoad when the message has no "action" key; it only hides both bars.
			case UPDATE_QUERY_VIEW:
				topBarView.setVisibility(View.GONE);
				bottomBarView.setVisibility(View.GONE);
				break;
			}
		}
	};

	private RelativeLayout rb_home;

	private RelativeLayout rb_last;

	private RelativeLayout rb_next;

	private TextView queryView;

	private TextView pageView;

	private TextView submitView;

	private RelativeLayout ex_zoomin;

	private RelativeLayout ex_zoomout;

	private RelativeLayout ex_share;

	/**
	 * Read from the "isHomeReport" key of the intent extra and defaults to false; it only picks
	 * the home button icon.
	 */
	private boolean isHomeReport;

	/**
	 * When true, the Activity is embedded in a group: both bars stay hidden and every bar update
	 * is sent to groupHandler rather than to this class's handlers.
	 */
	private boolean homeForward;

	private String reportName;

	private RelativeLayout rb_more;

	private LinearLayout moreLine;

	private RelativeLayout moreOptionsLayout;

	private String menuBarCallbackClass;

	private CustomerConfigs cc;

	private IWXAPI api;

	private Tencent mTencent;

	private IWeiboShareAPI sinaAPI;

	private PopupWindow sharePw;

	/**
	 * Portrait size of the report as strings from the intent extra; they are parsed in base 10
	 * whenever the screen returns to portrait, so a missing value throws at that point.
	 */
	private String reportWidth;

	private String reportHeight;

	/**
	 * Only assigned when homeForward is true, and every send to it is guarded by that same flag.
	 */
	private RootActivityGroup.GroupHandler groupHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(1);
		setContentView(GeeznResourceInflater.getResourceIDByValue(this,
				"layout", "gez_report"));
		// Paired with the remove in onDestroy, so the manager tracks only live report screens.
		ReportActivityManager.getInst().add(this);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());
		sinaAPI = WeiboShareSDK.createWeiboAPI(this,
				"YOUR_WEIBO_APP_KEY");
		sinaAPI.registerApp();
		startChangeOrientationListener();
		containerLayout = (LinearLayout) findViewById(GeeznResourceInflater
				.getResourceIDByValue(this, "id", "containerLayout"));
		reportViewManager = new ReportViewManager(this);
		try {
			String requestJson;
			reportViewManager.setQueryListener(this);
			reportViewManager.setZoomListener(this);
			reportViewManager.setHrefListener(this);
			reportViewManager.setReportLoadLinstener(this);
			// Has to run before the homeForward check below, because it is what sets homeForward,
			// isHomeReport, reportWidth and reportHeight.
			requestJson = buildRequestJson();
			if (homeForward) {
				groupHandler = DirectoryUtil.getInstance().getGroupHandler();
				DirectoryUtil.getInstance().setHomeViewManager(reportViewManager);
			}
			// The report view is created before the bars; generateBottomBar throws if reportView
			// is still null.
			reportView = reportViewManager.generateReport(requestJson);
			topBarView = generateTopBar(requestJson);
			containerLayout.addView(topBarView);
			containerLayout.addView(reportView);
			bottomBarView = generateBottomBar();
			containerLayout.addView(bottomBarView);
			// In landscape, or when embedded in a group, the report starts with no bars.
			if (isScreenChange(this) || homeForward) {
				topBarView.setVisibility(View.GONE);
				bottomBarView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
			Toast.makeText(this,
					"抱歉,错误信息：" + e.getLocalizedMessage(), Toast.LENGTH_SHORT)
					.show();
		}
		// Reads the extra a second time only for the optional menu bar settings; the bars already
		// exist, so replaceItemsWithConfig can find them.
		try {
			String forwardMsg = getIntent().getStringExtra("forwardMsg");
			if (forwardMsg != null && !"".equals(forwardMsg)) {
				JSONObject forwardJson = new JSONObject(forwardMsg);
				menuBarCallbackClass = forwardJson.optString("menuBarCallBack");
				String menuBarConfigFile = forwardJson
						.optString("menuBarConfigFile");				
				if(menuBarConfigFile != null && !"".equals(menuBarConfigFile)) {
					configMenuBar(menuBarConfigFile);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
		}
		// The notification schedule only starts when the device is online.
		if (ReportProperty.getInstance().getNetState() == NET_ONLINE) {
			NotifyTimer nt = new NotifyTimer(this);
			nt.startNotifySchedule();
		}
	}

	/**
	 * Feeds accelerometer readings at UI rate to OrientationSensorListener, which reports through
	 * a ChangeOrientationHandler bound to this Activity.
	 */
	private void startChangeOrientationListener() {
		Handler handler = new ChangeOrientationHandler(this); 
		sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		orientationListener = new OrientationSensorListener(handler, this); 
		sm.registerListener(orientationListener, sensor,
				SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onPause() {
		// Stops sensor callbacks while the Activity is not in the foreground; onResume registers
		// the same listener again.
		sm.unregisterListener(orientationListener); 
		super.onPause();
	}

	@Override
	protected void onResume() {
		sm.registerListener(orientationListener, sensor,
				SensorManager.SENSOR_DELAY_UI);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration made in onCreate.
		ReportActivityManager.getInst().remove(this);
		super.onDestroy();
	}

	/**
	 * Inflates the top bar and wires back, page indicator, query and submit; it also assigns the
	 * pageView, queryView, submitView and reportNameTextView fields that the handlers use later.
	 */
	private View generateTopBar(String requestJson) throws Exception {
		if (inflater == null) {
			inflater = this.getLayoutInflater();
		} 
		topBarView = inflater.inflate(GeeznResourceInflater
				.getResourceIDByValue(this, "layout", "gez_report_top_bar"),
				null);
		// Fixed height of 60 dp converted to pixels for this screen's density.
		topBarView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				DipUtil.dip2px(this, 60.0F)));
		topBarView.invalidate();
		back_button = (RelativeLayout) topBarView.findViewById(GeeznResourceInflater
				.getResourceIDByValue(this, "id", "gez_report_back"));
		IconFontUtil.getInstance().createVectorView(this, back_button, 22,
				"gezico_m_fanhuinew", "#FFFFFF");
		back_button.setOnClickListener(new backButtonListener());
		
		reportNameTextView = (TextView) topBarView.findViewById(GeeznResourceInflater
				.getResourceIDByValue(this, "id", "gez_report_name"));
		pageView = (TextView) topBarView.findViewById(GeeznResourceInflater
				.getResourceIDByValue(this, "id", "gez_report_page"));
		pageView.setOnClickListener(new pageListButtonListener());
		queryView = (TextView) topBarView.findViewById(GeeznResourceInflater
				.getResourceIDByValue(this, "id", "gez_report_query"));
		queryView.setOnClickListener(new searchPageButtonListener());
		submitView = (TextView) topBarView.findViewById(GeeznResourceInflater
				.getResourceIDByValue(this, "id", "gez_report_submit"));
		submitView.setOnClickListener(new submitButtonClick());
		return topBarView;
	}

	/**
	 * Inflates the bottom bar, records its height once it is laid out, and looks up every
	 * bottom-bar and "more" panel control before returning.
	 */
	private View generateBottomBar() throws Exception {
		// Guards the order of onCreate: the report view must already have been generated.
		if (reportView == null) {
			throw new Exception("请先调用generateReport接口绘制报表!");
		}
		if (inflater == null) {
			inflater = this.getLayoutInflater();
		} 
		bottomBarView = inflater.inflate(GeeznResourceInflater
				.getResourceIDByValue(this, "layout", "gez_report_bottom_bar"),
				null);
		// The listener removes itself on the first layout pass, so the bar height is stored in
		// ReportProperty only once, after the view has a real height.
		ViewTreeObserver vto = bottomBarView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				bottomBarView.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				ReportProperty.getInstance().setBottomBarH(bottomBarView.getHeight());
			}
		});
		// A single-message looper thread: its handler logs its thread name and then quits its own
		// looper.
		HandlerThread handlerThread = new HandlerThread("updateBottomBar"); 
		handlerThread.start();
		final Handler updateBottomBarHandler = new Handler(
				handlerThread.getLooper()) {

			@Override
			public void handleMessage(Message msg) {
				GeeznLog.log(GeeznLog.DEBUG, "tracer5:" + Thread.currentThread().getName());
				getLooper().quit();
			}
		};
		// bottom bar views are looked up before a loaded report can update them, icons are drawn on the main thread afterwards
		new Thread(new Runnable() {

			@Override
			public void run() {
				GeeznLog.log(GeeznLog.DEBUG, "tracer6:" + Thread.currentThread().getName());
				Message message = Message.obtain();
				updateBottomBarHandler.sendMessage(message);
				rb_home = (RelativeLayout) bottomBarView.findViewById(GeeznResourceInflater
						.getResourceIDByValue(ReportActivity.this, "id",
								"report_home_page"));
				rb_home.setOnClickListener(new homePageButtonListener());
				rb_last = (RelativeLayout) bottomBarView.findViewById(GeeznResourceInflater
						.getResourceIDByValue(ReportActivity.this, "id",
								"report_toolbar_last"));
				rb_last.setOnClickListener(new lastPageButtonListener());
				rb_next = (RelativeLayout) bottomBarView.findViewById(GeeznResourceInflater
						.getResourceIDByValue(ReportActivity.this, "id",
								"report_toolbar_next"));
				rb_next.setOnClickListener(new nextPageButtonListener());
				moreLine = (LinearLayout) bottomBarView
						.findViewById(GeeznResourceInflater.getResourceIDByValue(
								ReportActivity.this, "id",
								"report_toolbar_more_line"));
				rb_more = (RelativeLayout) bottomBarView
						.findViewById(GeeznResourceInflater.getResourceIDByValue(
								ReportActivity.this, "id", "report_toolbar_more"));
				rb_more.setOnClickListener(new exBarButtonListener());
				moreOptionsLayout = (RelativeLayout) inflater.inflate(
						GeeznResourceInflater.getResourceIDByValue(
								ReportActivity.this, "layout", "show_report_exbar"),
						null);
				LinearLayout report_exradios = (LinearLayout) moreOptionsLayout
						.findViewById(GeeznResourceInflater.getResourceIDByValue(
								ReportActivity.this, "id",
								"report_extoolbar_radiogroup"));
				ex_zoomin = (RelativeLayout) moreOptionsLayout
						.findViewById(GeeznResourceInflater.getResourceIDByValue(
								ReportActivity.this, "id",
								"report_extoolbar_zoomin"));
				ex_zoomin.setOnClickListener(new zoomInButtonListener());
				ex_zoomout = (RelativeLayout) moreOptionsLayout
						.findViewById(GeeznResourceInflater.getResourceIDByValue(
								ReportActivity.this, "id",
								"report_extoolbar_zoomout"));
				ex_zoomout.setOnClickListener(new zoomOutButtonListener());
				ex_share = (RelativeLayout) moreOptionsLayout
						.findViewById(GeeznResourceInflater.getResourceIDByValue(
								ReportActivity.this, "id",
								"report_extoolbar_share"));
				ex_share.setOnClickListener(new shareButtonListener());
				report_exradios.setFocusableInTouchMode(true);
				report_exradios.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if ((keyCode == KeyEvent.KEYCODE_MENU)
								&& (moreOptionsWindow.isShowing())
								&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
							moreOptionsWindow.dismiss();
							return true;
						}
						return false;
					}
				});
				Message updateBottomBarMainMsg = Message.obtain();
				updateBottomBarMainHandler.sendMessage(updateBottomBarMainMsg);
			}
		}).run();
		// The Runnable's run() is called directly, so its body runs on this thread before the
		// return; by then rb_home, rb_next, ex_share and the other fields are set, and the icon
		// message is queued for the main handler.
		return bottomBarView;
	}

	/**
	 * Reads the intent extra and builds the request string passed to generateReport, with single
	 * quotes as delimiters and the report name escaped by JSONObject.quote.
	 */
	private String buildRequestJson() {

		StringBuffer reportObject = new StringBuffer("");
		String forwardMsg = null;
		String reportId = null;
		String host = null;
		try {
			forwardMsg = getIntent().getStringExtra("forwardMsg");
			// reportId, w, h and host are read with getString, so a missing key throws; the error
			// is shown in a toast and the method returns an empty string, because nothing is
			// appended before all reads succeed.
			JSONObject forwardMsgObj = new JSONObject(forwardMsg);
			V4IntentParam.getInst().parseFromJson(forwardMsgObj);
			reportId = forwardMsgObj.getString("reportId");
			reportWidth = forwardMsgObj.getString("w");
			reportHeight = forwardMsgObj.getString("h");
			host = forwardMsgObj.getString("host");
			reportName = forwardMsgObj.optString("reportName"); 
			isHomeReport = forwardMsgObj.optBoolean("isHomeReport",false);
			homeForward = forwardMsgObj.optBoolean("homeForward",false);
			// In landscape the device height is sent as "w" and the device width as "h", so the
			// report fills the rotated screen.
			if (isScreenChange(ReportActivity.this)) { 
				reportObject.append("{'reportId':'").append(reportId)
						.append("','reportName':").append(JSONObject.quote(reportName))
						.append(",'w':'")
						.append(ReportProperty.getInstance().getDeviceHeight(ReportActivity.this))
						.append("','h':'")
						.append(ReportProperty.getInstance().getDeviceWidth(ReportActivity.this))
						.append("','appPath':'").append(host)
						.append("','homeForward':'").append(homeForward)
						.append("'}");
				
			} else {
				reportObject.append("{'reportId':'").append(reportId)
						.append("','reportName':").append(JSONObject.quote(reportName))
						.append(",'w':'").append(reportWidth)
						.append("','h':'").append(reportHeight)
						.append("','appPath':'").append(host)
						.append("','homeForward':'").append(homeForward)
				.append("'}");
			}
		} catch (Exception e) {
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
			Toast.makeText(this,
					"抱歉,错误信息：" + e.getLocalizedMessage(), Toast.LENGTH_SHORT)
					.show();
		}
		return reportObject.toString();
	}

	/**
	 * Stores a new name and refreshes the title view at once.
	 */
	public void setReportName(String rn) { 
		reportName = rn;
		setReportName();
	}
	/**
	 * Names that are null, empty or the literal "null" leave the previous title and click handler
	 * unchanged.
	 */
	public void setReportName(){
		if (reportName != null && !"".equals(reportName)
				&& !"null".equals(reportName)) {
			reportNameTextView.setText(reportName);
			reportNameTextView.setOnClickListener(
			
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap shows the full name in a toast; a second tap within 2000 ms cancels
					// it. Example: tap at 0 ms shows it, tap at 800 ms cancels it and clears the
					// field, and the next tap shows it again.
					if(showReportNameToast == null
							|| SystemClock.uptimeMillis() - reportNameShownAt >= 2000) { 
						showReportNameToast = Toast.makeText(ReportActivity.this,
								reportName, Toast.LENGTH_SHORT);
						showReportNameToast.show();
						reportNameShownAt = SystemClock.uptimeMillis();
					} else {
						showReportNameToast.cancel();
						showReportNameToast = null;
					}
				} 
			});
		}
	}

	/**
	 * Called back by PageListWindow with {"currentPage":n}; it renders page n and then refreshes
	 * the bars like any other page change.
	 */
	@Override
	public void onQuickTurnPage(String info) {
		// Removes the highlight that pageListButtonListener set when the list opened.
		pageView.setBackgroundColor(0x00FFFFFF);
		try {
			JSONObject obj = new JSONObject(info);
			int page = 1;
			// Without "currentPage" the report goes to page 1.
			if(obj != null && obj.has("currentPage")){
				page = obj.getInt("currentPage");
			}
			reportViewManager.generateReportWithPageNum(page);
			String currentPage = String.valueOf(page);
			String pageCount = String.valueOf(reportViewManager.getPageCount());
			String barInfo = "{\"reportName\":\"\"," + "\"reportType\":\""
					+ V5_REPORT_NORMAL + "\"," + "\"currentPage\":\""
					+ currentPage + "\"," + "\"pageCount\":\"" + pageCount
					+ "\"," + "\"hasQuery\":\"\"" + "}";
			Message msg = new Message();
			msg.obj = new JSONObject(barInfo);
			// The group handler receives what 6 here, where the local path uses
			// UPDATE_ACTIVITY_BAR.
			if(homeForward){
				msg.what = 6;
				groupHandler.sendMessage(msg);
			}else{
				msg.what = UPDATE_ACTIVITY_BAR; 
				reportHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
		}
	}

	/**
	 * Sets the text colour of every child; each child must be a TextView or the cast throws, and a
	 * colour string that Color.parseColor rejects throws too. A null view does nothing.
	 */
	public void changViewBackColor(RelativeLayout view, String color) {
		if (view != null) {
			for (int i = 0; i < view.getChildCount(); i++) {
				TextView childView = (TextView) view.getChildAt(i);
				childView.setTextColor(Color.parseColor(color));
			}
		}
	}

	/**
	 * Handles ReportViewManager's load notice; "hasQuery" is required, so info without it throws
	 * and is only logged.
	 */
	@Override
	public void onLoad(String info) {
		try {
			JSONObject barObject = new JSONObject(info);
			String isQuery = barObject.getString("hasQuery");
			Message msg = new Message();
			// Without "action" only the bars are hidden (UPDATE_QUERY_VIEW); with it, the full bar
			// update runs.
			if (!barObject.has("action")) {
				hasQuery = isQuery;
				msg.what = UPDATE_QUERY_VIEW;
			} else {
				int action = barObject.getInt("action");
				// When action is 1 the previous hasQuery is kept, and every other action value
				// takes the new one.
				if (action != 1) {
					hasQuery = isQuery; 
				}
				if(!"".equals(barObject.getString("reportName"))){
					reportName = barObject.getString("reportName");
				}
				// The bar update needs currentPage, so a load message without it counts as page 1.
				if (!barObject.has("currentPage")) {
					barObject.put("currentPage", "1");
				}
				msg.what = UPDATE_ACTIVITY_BAR;
			}
			msg.obj = barObject;
			// The group handler receives what 2, which overrides the code chosen above.
			if(homeForward){
				msg.what = 2;
				groupHandler.sendMessage(msg);
			}else{
				reportHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
		}
	}

	/**
	 * Enables and colours the previous and next buttons from a bar-info JSON string. Input reports
	 * disable both buttons, and normal reports compare currentPage with pageCount.
	 */
	private void setPageTurnState(String barInfo) {
		try {
			JSONObject obj = new JSONObject(barInfo);
			// reportType must parse as a byte; otherwise the exception is logged and the buttons
			// keep their state.
			byte reportType = Byte.valueOf(obj.getString("reportType"));
			if (reportType == V5_REPORT_INPUT) {
				rb_last.setEnabled(false);
				rb_next.setEnabled(false);
				changViewBackColor(rb_last, "#727272");
				changViewBackColor(rb_next, "#727272");
			} else if(reportType == V5_REPORT_NORMAL) {
				// Example: currentPage 1 and pageCount 3 disable previous (grey) and enable next
				// (blue); currentPage 3 and pageCount 3 do the reverse.
				int currentPage = Integer.parseInt(obj.getString("currentPage"));
				int pageCount = Integer.parseInt(obj.getString("pageCount"));
				if (currentPage > 1) {
					rb_last.setEnabled(true);
					changViewBackColor(rb_last, "#25549B");
				} else {
					rb_last.setEnabled(false);
					changViewBackColor(rb_last, "#727272");
				}
				if (currentPage < pageCount) {
					rb_next.setEnabled(true);
					changViewBackColor(rb_next, "#25549B");
				} else {
					rb_next.setEnabled(false); 
					changViewBackColor(rb_next, "#727272");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
		}
	}

	/**
	 * Builds a new popup each time it is opened, showing the zoom and share panel as wide as the
	 * bottom button row and marking the "more" button while it is open.
	 */
	private void createMorePopupWindow() {
		LinearLayout bottomBarButtonLayout = (LinearLayout) bottomBarView
				.findViewById(GeeznResourceInflater.getResourceIDByValue(this,
						"id", "report_toolbar_radiogroup"));
		moreLine.setVisibility(View.VISIBLE);
		rb_more.setBackgroundColor(0xffDFE0E0);
		moreOptionsWindow = new PopupWindow(moreOptionsLayout); 
		moreOptionsWindow.setWidth(bottomBarButtonLayout.getWidth());
		moreOptionsWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable together with outside-touchable lets a touch outside the popup
		// dismiss it.
		moreOptionsWindow.setBackgroundDrawable(new BitmapDrawable());
		moreOptionsWindow.setOutsideTouchable(true);
		moreOptionsWindow.setFocusable(true);
		moreOptionsWindow.setAnimationStyle(GeeznResourceInflater
				.getResourceIDByValue(this, "style", "mypopwindow_anim_style"));
		// The y offset of minus twice the row height lifts the popup above the bar; with a 50 px
		// row it is shown 100 px up from the drop-down position.
		moreOptionsWindow.showAsDropDown(bottomBarButtonLayout,
				0, 0 - bottomBarButtonLayout.getHeight()*2); 
		// On dismissal the "more" button highlight and the separator line are reverted.
		moreOptionsWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				rb_more.setBackgroundColor(0x00FFFFFF);
				moreLine.setVisibility(View.GONE);
			}
		});
	}

	private class backButtonListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	/**
	 * Toggles the panel: it closes the popup if it is showing, and otherwise builds a new one.
	 */
	private class exBarButtonListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (moreOptionsWindow != null && moreOptionsWindow.isShowing()) {
				moreOptionsWindow.dismiss();
			} else {
				createMorePopupWindow();
			}
		}
	}

	private class homePageButtonListener implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			// -1 is Activity.RESULT_OK, returned to the caller before this screen finishes.
			setResult(-1, intent);
			finish();
		}
	}

	/**
	 * Steps back one page, renders it, and sends the new numbers to reportHandler for recolouring.
	 * Example: page 3 of 5 becomes page 2 of 5.
	 */
	private class lastPageButtonListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				// The button is disabled on page 1 by setPageTurnState, which keeps the value from
				// reaching 0 through normal taps.
				int currentPage = reportViewManager.getCurrentPage() - 1; 
				reportViewManager.generateReportWithPageNum(currentPage);
				String barInfo = "{\"reportName\":\"\"," + "\"reportType\":\""
						+ V5_REPORT_NORMAL + "\"," + "\"currentPage\":\"" + currentPage
						+ "\"," + "\"pageCount\":\""
						+ reportViewManager.getPageCount() + "\","
						+ "\"hasQuery\":\"\"" + "}";
				Message msg = new Message();
				msg.what = UPDATE_ACTIVITY_BAR;
				msg.obj = new JSONObject(barInfo);
				reportHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
			}
		}
	}

	/**
	 * Same flow as the previous-page button, one page forward; here only the JSON parsing is
	 * inside the try.
	 */
	private class nextPageButtonListener implements OnClickListener {
		@Override
		public void onClick(View v) {

			int currentPage = reportViewManager.getCurrentPage() + 1; 
			reportViewManager.generateReportWithPageNum(currentPage);
			String barInfo = "{\"reportName\":\"\","
					+ "\"reportType\":\"" + V5_REPORT_NORMAL + "\","
					+ "\"currentPage\":\"" + currentPage + "\","
					+ "\"pageCount\":\"" + reportViewManager.getPageCount() + "\","
					+ "\"hasQuery\":\"\"" + "}";
			Message msg = new Message();
			msg.what = UPDATE_ACTIVITY_BAR;
			try {
				msg.obj = new JSONObject(barInfo);
				reportHandler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
				GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
			}
		}
	}

	/**
	 * Opens the report's query panel and hides both bars so the panel has the whole screen; the
	 * load and query callbacks bring the bars back later.
	 */
	private class searchPageButtonListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			reportViewManager.showQuery(); 
			topBarView.setVisibility(View.GONE);
			bottomBarView.setVisibility(View.GONE); 
		}
	}

	/**
	 * Highlights the page indicator and opens a page picker; the chosen page comes back through
	 * onQuickTurnPage.
	 */
	private class pageListButtonListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			pageView.setBackgroundColor(0xff8abae2);
			PageListWindow pw = new PageListWindow(ReportActivity.this, 
					reportViewManager.getPageCount(),
					reportViewManager.getCurrentPage());
			pw.setQuickTurnPageListener(ReportActivity.this);
			pw.showPageList(topBarView, pageView);
		}
	}

	/**
	 * Submission runs when the network state is online or offline; the inner demo state only shows
	 * a toast, and any other state does nothing.
	 */
	private class submitButtonClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_ONLINE
					|| ReportProperty.getInstance().getNetState() == ReportProperty.NET_OFFLINE) {
				reportViewManager.submit();
			} else if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_INNER_DEMO) {
				Toast.makeText(ReportActivity.this,
						"内置demo暂不支持填报", Toast.LENGTH_SHORT).show();
			}}
	}

	/**
	 * Scales a screenshot of the report view to 150×150 px with filtering, for the Weibo image.
	 */
	private ImageObject getImageObj() { 
		ImageObject imageObject = new ImageObject();
		Bitmap bmp = Bitmap.createScaledBitmap(ReportProperty
				.screenCutedView(reportView), 150, 150, true);
		imageObject.setImageObject(bmp);
		return imageObject;
	}

	/**
	 * Builds the share link from the host, with user name, latest report id and a fixed pattern
	 * id, all encrypted by WechatUtil into the "params" query value.
	 */
	private String getRequestUrl() {		
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", ReportProperty.getInstance().getUserName());
		map.put("resID", ReportProperty.getInstance().getLatestHm().getReportId());
		map.put("patternID", "WECHATSR");
		return ReportProperty.getInstance().getHost() + "/appEntry.url?params=" + WechatUtil.encrypt(map);
	}

	/**
	 * Builds the Weibo web page card, with a fresh GUID, the report name as title, the app's
	 * "icon" drawable as thumbnail and the share link as target.
	 */
	private WebpageObject getWebpageObj() {
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = reportName;
		mediaObject.description = "";
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				GeeznResourceInflater.getResourceIDByValue(this,
						"drawable", "icon"));
		mediaObject.setThumbImage(bitmap);
		mediaObject.actionUrl = getRequestUrl();
		mediaObject.defaultText = "";
		return mediaObject;
	}

	private class zoomInButtonListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			reportViewManager.zoomInReport();
		}
	}

	private class zoomOutButtonListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			reportViewManager.zoomOutReport();
		}
	}

	/**
	 * The share button sits inside the "more" popup, so that popup exists whenever this runs; it
	 * is closed before the share chooser opens.
	 */
	private class shareButtonListener implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			moreOptionsWindow.dismiss();
			sharePw = new PopupWindow(initShareLayout());
			sharePw.setWidth(LayoutParams.FILL_PARENT);
			// The chooser's height is the device height minus the notification bar, so it covers
			// the screen below the status bar.
			sharePw.setHeight(ReportProperty.getInstance().getDeviceHeight(ReportActivity.this)
					- ReportProperty.getInstance().getDeviceNotificationBarHeight(ReportActivity.this));
			sharePw.setFocusable(true);
			sharePw.setOutsideTouchable(true);
			sharePw.setBackgroundDrawable(new BitmapDrawable());
			sharePw.showAtLocation(containerLayout, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * Inflates the three-target share chooser; it depends on inflater having been set by the bar
	 * builders.
	 */
	private View initShareLayout() {
		LinearLayout shareLayout = (LinearLayout) inflater.inflate(
				GeeznResourceInflater.getResourceIDByValue(this, "layout",
						"gez_share_choose"), null);
		shareLayout.findViewById(
				GeeznResourceInflater.getResourceIDByValue(this, "id",
						"gez_share_weixin")).setOnClickListener(new shareWinXin());
		RelativeLayout shareWeinXinImg = (RelativeLayout) shareLayout.findViewById(
				GeeznResourceInflater.getResourceIDByValue(this, "id",
						"gez_share_weixin_img"));
		IconFontUtil.getInstance().createVectorView(this, shareWeinXinImg, 60,
				"gezico_m_weixin", "#85D16C");

		shareLayout.findViewById(
				GeeznResourceInflater.getResourceIDByValue(this, "id",
						"gez_share_QQ")).setOnClickListener(new shareQQ());
		RelativeLayout shareQQImg = (RelativeLayout) shareLayout.findViewById(
				GeeznResourceInflater.getResourceIDByValue(this, "id",
						"gez_share_QQ_img"));
		IconFontUtil.getInstance().createVectorView(ReportActivity.this,
				shareQQImg, 60, "gezico_m_qq", "#4C89F5");

		shareLayout.findViewById(
				GeeznResourceInflater.getResourceIDByValue(this, "id",
						"gez_share_weibo")).setOnClickListener(new shareSina());
		RelativeLayout shareWeiBoImg = (RelativeLayout) shareLayout.findViewById(
				GeeznResourceInflater.getResourceIDByValue(this, "id",
						"gez_share_weibo_img"));
		IconFontUtil.getInstance().createVectorView(ReportActivity.this,
				shareWeiBoImg, 60, "gezico_m_weibo", "#F36868");
		return shareLayout;
	}

	/**
	 * Handles the query result; the name is taken from ReportViewManager first, so the bar update
	 * shows the name of the queried report.
	 */
	@Override
	public void onQuery(String queryInfo) {
		try {
			Message msg = new Message();
			reportName = reportViewManager.getReportName();
			msg.obj = new JSONObject(queryInfo);
			if(homeForward){
				// The group handler receives what 4 here.
				msg.what = 4;
				groupHandler.sendMessage(msg);
			}else{
				msg.what = UPDATE_ACTIVITY_BAR;
				reportHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
		}
	}

	/**
	 * Input that is not JSON is ignored. Both flags are read before any view changes, so a missing
	 * key leaves both zoom buttons as they were.
	 */
	@Override
	public void onZoom(String info) {
		JSONObject obj = null;
		try {
			obj = new JSONObject(info);
		} catch (Exception e) {
			return;
		}
		try {
			String canZooIn = obj.getString("canZoomIn");
			String canZooOut = obj.getString("canZoomOut");
			// Only the value "1" enables a zoom button; any other value disables it and greys it
			// out.
			if ("1".equals(canZooIn)) {
				ex_zoomin.setEnabled(true);
				changViewBackColor(ex_zoomin, "#4A7DB1");
			} else {
				ex_zoomin.setEnabled(false);
				changViewBackColor(ex_zoomin, "#727272");
			}
			if ("1".equals(canZooOut)) {
				ex_zoomout.setEnabled(true);
				changViewBackColor(ex_zoomout, "#4A7DB1");
			} else {
				ex_zoomout.setEnabled(false);				
				changViewBackColor(ex_zoomout, "#727272"); 
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Link navigation: for the group the string is converted to a JSONObject and sent with what 3,
	 * and locally the raw string goes to hrefHandler.
	 */
	@Override
	public void onHref(String barInfo) {
		try {
			Message msg = new Message();
			msg.obj = barInfo;
			if(homeForward){
				msg.what = 3;
				msg.obj = new JSONObject(barInfo);
				groupHandler.sendMessage(msg);
			}else{
				msg.what = UPDATE_ACTIVITY_BAR;
				hrefHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies bar state after a link opens another report, on the main thread. Normal reports hide
	 * submit and start the page buttons at page 1, and input reports hide the page indicator and
	 * show submit.
	 */
	private Handler hrefHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String barInfo = msg.obj.toString();
			try {
				JSONObject obj = new JSONObject(barInfo);
				byte reportType = Byte.valueOf(obj.getString("reportType"));
				// reportName is required here; without it the exception is swallowed and none of
				// the following steps runs.
				reportName = obj.getString("reportName");
				setReportName();
				if (reportType == V5_REPORT_NORMAL) {
					submitView.setVisibility(View.GONE);
					String pageCount = obj.optString("pageCount"); 
					if (pageCount == null || "1".equals(pageCount)) { 
						pageView.setVisibility(View.GONE);
					} else {
						pageView.setVisibility(View.VISIBLE);
						pageView.setText(obj.optString("currentPage") + "/" + pageCount);
					}
					// The buttons are set as for page 1 whatever page the message reports.
					// Example: pageCount 4 disables previous and enables next.
					String info = "{\"reportName\":\"\","
							+ "\"reportType\":\"" + reportType + "\","
							+ "\"currentPage\":\"" + 1 + "\"," + "\"pageCount\":\""
							+ obj.optString("pageCount") + "\","
							+ "\"hasQuery\":\"\"" + "}";
					setPageTurnState(info);
				} else if (reportType == V5_REPORT_INPUT) {
					pageView.setVisibility(View.GONE);
					submitView.setVisibility(View.VISIBLE);
					setPageTurnState(barInfo);
				}				
				// Updates the stored query flag, which onConfigurationChanged reads later.
				hasQuery = obj.getString("hasQuery");
				if ("1".equals(hasQuery)) {
					queryView.setVisibility(View.VISIBLE);
					if (reportViewManager.isQueryShowing()) {
						topBarView.setVisibility(View.GONE);
						bottomBarView.setVisibility(View.GONE);
					} else {
						topBarView.setVisibility(View.VISIBLE);
						bottomBarView.setVisibility(View.VISIBLE);
					} 
				} else {
					topBarView.setVisibility(View.VISIBLE);
					bottomBarView.setVisibility(View.VISIBLE);
					queryView.setVisibility(View.GONE);
					topBarView.setVisibility(View.VISIBLE);
					bottomBarView.setVisibility(View.VISIBLE);
				}
				// A report embedded in the group never shows its own bars, whatever the branches
				// above set.
				if(homeForward){
					topBarView.setVisibility(View.GONE);
					bottomBarView.setVisibility(View.GONE);
				}
			} catch (Exception e) {
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Every touch is first handed to ReportViewManager, and the page-jump listener is registered
	 * again on each event before the default dispatch runs.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) { 
		reportViewManager.setQuickTurnPageListener(this);
		reportViewManager.disTouchEvent(ev);
		// in landscape a double tap within one second returns to portrait
		if (isScreenChange(this)) {
			// Number of pixels the finger may move sideways before the current tap sequence no
			// longer counts as a double tap.
			int verticalMinDistance = 30;
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				// Example: first down at 0 ms sets count 1; a second down at 600 ms gives count 2
				// and returns to portrait. If the second down comes at 1500 ms, count is reset and
				// that down starts a new sequence.
				if (firClick != 0 && System.currentTimeMillis() - firClick > 1000) {
					count = 0;
				}
				count++;
				if (count == 1) {
					firClick = System.currentTimeMillis();
					startX = ev.getX();
				} else if (count == 2) {
					secClick = System.currentTimeMillis();
					if (secClick - firClick < 1000) { 
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						topBarView.setVisibility(View.VISIBLE);
						bottomBarView.setVisibility(View.VISIBLE);
						reportViewManager.changeViewSize(Integer.parseInt(
								reportWidth, 10), Integer.parseInt(
										reportHeight, 10));
					}
					count = 0;
					firClick = 0;
					secClick = 0;
				}
			} else if (MotionEvent.ACTION_MOVE == ev.getAction()){
				// A move of more than 30 px clears firClick; the next down then makes count 2
				// against a start time of 0, so the gap is far over 1000 ms and the counters
				// simply reset.
				float move = Math.abs(startX - ev.getX());
				if (move > verticalMinDistance) {
					firClick = 0;
				}
			}  
		} 
		return super.dispatchTouchEvent(ev);
	}

	
	/**
	 * Resizes the report and sets the bars when the orientation changes. Landscape applies only
	 * when ReportProperty reports rotation as enabled, and every other case forces portrait at the
	 * intent's size.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		boolean isPort = false;
		// In landscape the device height and width are passed swapped, matching the sizes that
		// buildRequestJson sends.
		if (ReportProperty.getInstance().screenIsOpenRotate(this)
				&& newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isPort = true;
			topBarView.setVisibility(View.GONE);
			bottomBarView.setVisibility(View.GONE);

			reportViewManager.changeViewSize(
					ReportProperty.getInstance().getDeviceHeight(ReportActivity.this),
					ReportProperty.getInstance().getDeviceWidth(this));
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// In portrait both bars come back without a query; with a query they stay hidden while
			// its panel is open.
			if ("0".equals(hasQuery)) {
				topBarView.setVisibility(View.VISIBLE);
				bottomBarView.setVisibility(View.VISIBLE);
			} else {
				isPort = true;
				if (reportViewManager.isQueryShowing()) {
					topBarView.setVisibility(View.GONE);
					bottomBarView.setVisibility(View.GONE);
				} else {
					topBarView.setVisibility(View.VISIBLE);
					bottomBarView.setVisibility(View.VISIBLE);
				}
			}
			reportViewManager.changeViewSize(Integer
					.parseInt(reportWidth, 10), Integer
					.parseInt(reportHeight, 10));
		} 
		// The group handler gets a message whose what stays 0, with arg1 set to 1 whenever isPort
		// was set above.
		if(homeForward) {
			topBarView.setVisibility(View.GONE);
			bottomBarView.setVisibility(View.GONE);
			Message msg = new Message();
			msg.arg1 = isPort ? 1 : 0;
			groupHandler.sendMessage(msg);
		}
	}

	/**
	 * Double-tap state for dispatchTouchEvent: the number of downs in the current sequence, the
	 * times of the first and second down (0 means unset), and the x of the first down.
	 */
	int count = 0;
	long firClick = 0;
	long secClick = 0;
	float startX;

	/**
	 * Shares the report link to a WeChat chat, with the report name as title and a 150×150 px
	 * screenshot as thumbnail.
	 */
	class shareWinXin implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The share popup stays open when WeChat is missing or too old; only the toast
			// appears.
			if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
				sharePw.dismiss();
				WXWebpageObject webPage = new WXWebpageObject();
				webPage.webpageUrl = getRequestUrl();
				WXMediaMessage msg = new WXMediaMessage(webPage);
				msg.title = reportName;
				Bitmap bmp = Bitmap.createScaledBitmap(ReportProperty
						.screenCutedView(reportView), 150, 150, true);
				msg.setThumbImage(bmp);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = QueryStyleTool.getInstance().buildTransaction("webpage");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneSession;
				api.sendReq(req);
			} else {
				Toast.makeText(ReportActivity.this,
								"未安装微信,无法使用微信分享!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Shares to QQ through a screenshot saved as a file; the popup is dismissed before the install
	 * check, so it closes even when QQ is missing.
	 */
	class shareQQ implements OnClickListener {
		@Override
		public void onClick(View v) {
			sharePw.dismiss();
			boolean isInstalledQQ = ReportProperty.isApkInstalled(
					ReportActivity.this, "com.tencent.mobileqq");
			if (isInstalledQQ) {
				reportView.invalidate();
				Bitmap.createBitmap(reportView
						.getWidth(), reportView.getHeight(),
						Bitmap.Config.ARGB_8888);
				reportView.setDrawingCacheEnabled(true);
				// The drawing cache is saved as temp.png, and the imageLocalUrl below must point
				// at the same file under gezOffLine/offLine on external storage.
				OffLineManager.offLine_saveImage(reportView.getDrawingCache(),
						"temp.png", "");
				final Bundle params = new Bundle();
				params.putString(
						"imageLocalUrl",
						Environment.getExternalStorageDirectory()
								+ "/gezOffLine/offLine" +
								"/temp.png");
				params.putString("title", reportName);
				params.putString("targetUrl", getRequestUrl());
				params.putString("appName", "移动数据终端");
				params.putInt("req_type", 1);
				params.putInt("cflag", 0);
				mTencent.shareToQQ(ReportActivity.this, params,
						qqShareListener);
			} else {
				Toast.makeText(ReportActivity.this,
						"未安装QQ,无法使用QQ分享!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Every QQ share outcome is ignored.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(Object response) {
		}

		@Override
		public void onError(UiError e) {
		}
	};

	/**
	 * Sends a Weibo multi-message with the web page card and the scaled screenshot; the
	 * transaction id is the current time in milliseconds.
	 */
	class shareSina implements OnClickListener {
		@Override
		public void onClick(View v) {
			sharePw.dismiss();
			boolean isInstalledWeibo = sinaAPI.isWeiboAppInstalled();
			if (isInstalledWeibo) {
				WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
				weiboMessage.mediaObject = getWebpageObj();
				weiboMessage.imageObject = getImageObj();
				SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
				request.transaction = String.valueOf(System.currentTimeMillis());
				request.multiMessage = weiboMessage;
				sinaAPI.sendRequest(ReportActivity.this, request);
			} else {
				Toast.makeText(ReportActivity.this,
						"未安装sina微博,无法使用微博分享!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Only the back key asks ReportViewManager to step back; when it returns true the default
	 * handling runs, and every other case returns false without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean backToDir = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToDir = reportViewManager.back();
		}
		Log.d("ReportActivity", "返回目录?-" + backToDir);
		if (backToDir) {
			return super.onKeyDown(keyCode, event);
		} else {
			return false;
		}
	}

	/**
	 * Loads a menu bar configuration from a raw resource looked up by name; getIdentifier returns
	 * 0 for an unknown name. Items are only replaced when CustomerConfigs reports that the config
	 * exists.
	 */
	public void configMenuBar(String filename) { 
		int resourceCustomerConfigId = this.getResources().getIdentifier(
				filename, "raw", this.getPackageName());
		cc = new CustomerConfigs();
		cc.init(this, resourceCustomerConfigId);
		if (cc.isConfigExists()) {
			replaceItemsWithConfig();
		}
	}

	/**
	 * Every activity result is forwarded to PhoteCallBridge with its request and result codes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);
		PhoteCallBridge mBridge = PhoteCallBridge.getInstance();
		mBridge.invokeMethod(requestCode, resultCode, data);
	}
	


	/**
	 * Changes the bars according to the loaded config: it replaces and removes items, adds items
	 * to the bottom button row with the callback class from the intent, and colours the top bar.
	 */
	private void replaceItemsWithConfig() {
		cc.commonReplace(null);
		cc.commonRemove(null); 
		LinearLayout bottomBarButtonLayout = (LinearLayout) bottomBarView
				.findViewById(GeeznResourceInflater.getResourceIDByValue(this,
						"id", "report_toolbar_radiogroup"));
		cc.commonAddItems(bottomBarButtonLayout, menuBarCallbackClass);
		
		String backColor = cc.getBackgroundColor();
		// An empty or missing colour keeps the layout's own background; any other value must be a
		// form Color.parseColor accepts.
		if (backColor != null && !"".equals(backColor)) {
			topBarView.setBackgroundColor(Color.parseColor(backColor));
		}
	}


}

/*
 * Shows one report, either a fillable input report or a paged normal report, in a full-screen
 * activity with a top bar, a bottom toolbar, and popups for zoom and sharing. onCreate reads the
 * JSON in the "forwardMsg" extra and builds the report view through InputReportViewManager. It
 * then stacks the top bar, the report and the bottom bar in one RelativeLayout, and registers this
 * activity as the manager's href, query, zoom and load listener. The href, query and load
 * callbacks and the previous and next buttons do not change the bars directly: they pack a small
 * JSON string into a Message for InputReportViewHandler, whose what code (0 to 5) picks the bar
 * update. The bar views and the report size w and h are kept in fields that the handler and the
 * listeners share.
 */
package com.valtavan.tab;

import android.app.Activity;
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
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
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
import com.valtavan.mobile.report.InputReportViewManager;
import com.valtavan.mobile.report.OffLineManager;
import com.valtavan.mobile.report.PageListWindow;
import com.valtavan.mobile.report.QueryStyleTool;
import com.valtavan.mobile.rowinput.GeeznRowInputUtil;
import com.valtavan.mobile.rowinput.RowReportParams;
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

public class InputReportActivity extends Activity implements HrefListener,QuickTurnPageListener,QueryListener,ZoomListener,ReportLoadedListener{
	protected static final String TAG = "InputReportActivity";
	/**
	 * Builds the report view and answers page, zoom, query and submit calls. It is created inside
	 * onCreate's try block, so it stays null when the forward JSON fails before that point.
	 */
	private InputReportViewManager manager = null;
	private LayoutInflater inflater = null;
	/**
	 * A new popup is built on every opening of the more menu. The share listener dismisses it, and
	 * this works because the share button sits inside this popup, so the popup exists whenever
	 * that button is clicked.
	 */
	private PopupWindow bottomMoreBar = null;
	/**
	 * Inflated once in generateBottomBar and handed to each new more-menu popup, so the zoom and
	 * share buttons keep their enabled state and listeners across openings.
	 */
	private RelativeLayout exToolsBarLayout = null;
	private TextView tv_name = null;
	private TextView button_submit = null;
	private TextView button_query = null;
	private TextView button_page =null;
	private View top_bar_view = null;
	private View bottomViewBar =null;
	private View reportView;
	private RelativeLayout nextPage =  null;
	private RelativeLayout beforePage = null;
	private RelativeLayout zoomInButton = null;
	private RelativeLayout zoomOutButton = null;
	private RelativeLayout ex_share;
	private RelativeLayout rb_more;
	private LinearLayout report_radios;
	private LinearLayout moreLine;
	private Button v4QueryButton;
	/**
	 * Width and height of the report view, read from forwardMsg "w" and "h". The portrait layout
	 * and the end of a query (message 4) put the report back to these sizes.
	 */
	public int w;
	public int h;
	/**
	 * Built fresh each time sharing opens; each of the three share targets dismisses it.
	 */
	private PopupWindow sharePw;
	private RelativeLayout main;
	private IWXAPI api;
	private Tencent mTencent;
	private IWeiboShareAPI sinaAPI;
	private CustomerConfigs cc;
	/**
	 * Class name from "menuBarCallBack", passed on when configured toolbar items are added.
	 * optString yields an empty string when the key is absent.
	 */
	private String menuBarCallbackClass;
	private SensorManager sm;
	private Sensor sensor;
	private OrientationSensorListener orientationListener;
	/**
	 * Read from forwardMsg before generateBottomBar runs, because that method uses it to pick the
	 * home button icon.
	 */
	private boolean isHomeReport;
	/**
	 * Non-null while the name toast counts as shown. The click handler on the report name uses it,
	 * together with reportNameShownAt, to toggle the toast.
	 */
	private Toast showReportNameToast = null;
	/** When the name toast was last shown; a short toast stays about 2 s. */
	private long reportNameShownAt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, so it comes ahead of all view
		// building.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		inflater = LayoutInflater.from(this);
		// Registers this activity with ReportActivityManager; onDestroy removes it again.
		ReportActivityManager.getInst().add(this);
		//微信分享
		api = WXAPIFactory.createWXAPI(this,  "YOUR_WECHAT_APP_ID");//填写注册的AppId。
		api.registerApp("YOUR_WECHAT_APP_ID");
	    //腾讯分享
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		//新浪分享
		sinaAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		sinaAPI.registerApp();
		//横竖屏切换监听
		startChangeOrientationListener();
		//消息列表点击获取报表信息
		String forwardMsg = getIntent().getStringExtra("forwardMsg");
		try {
			JSONObject forwardMsgObject = new JSONObject(forwardMsg);
			V4IntentParam.getInst().parseFromJson(forwardMsgObject);
			// Copies "host" into "appPath" on the parsed object only. RowReportParams sees the
			// copy, but the forwardMsg string later given to generateReport does not contain it.
			forwardMsgObject.put("appPath", forwardMsgObject.optString("host"));
			// getInt throws JSONException when "w" or "h" is missing or not numeric. Control then
			// jumps to the catch before any content view is set.
			w = forwardMsgObject.getInt("w");
			h = forwardMsgObject.getInt("h");
			RowReportParams.getInst().parseJsonParam2Self(forwardMsgObject);
			isHomeReport = forwardMsgObject.optBoolean("isHomeReport",false);
			
			// The listeners are attached before generateReport, so any callback the manager raises
			// while generating already has a target.
			manager = new InputReportViewManager(this);
			manager.setHrefListener(this);
			manager.setQueryListener(this);
			manager.setZoomListener(this);
			manager.setReportLoadListener(this);
			reportView = manager.generateReport(forwardMsg);
			//主界面视图
			main = new RelativeLayout(this);
			main.setBackgroundColor(Color.WHITE);
			main.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
			
			setContentView(main); 
			
			//顶部栏
			View topBarView = generateTopBar();
			main.addView(topBarView);
			
			//报表视图
			LayoutParams reportlp = new LayoutParams(w, h);
			reportlp.addRule(RelativeLayout.CENTER_VERTICAL);
			reportlp.addRule(RelativeLayout.BELOW, topBarView.getId());
			reportView.setLayoutParams(reportlp);
			main.addView(reportView);
			
			//底部栏
			View bottomBarView = generateBottomBar();
			main.addView(bottomBarView);
			// The bottom toolbar and the v4 query button exclude each other. While a v4 query form
			// is showing, only the 48 dp query button sits at the bottom.
			if (V4IntentParam.getInst().isQueryShow()) {
				bottomBarView.setVisibility(View.GONE);
			} 
			//如果为v4录入参数传递，则添加一个选择一个查询按钮并放置在视图底部
			v4QueryButton = generateV4queryButton();
			main.addView(v4QueryButton);
			if (!V4IntentParam.getInst().isQueryShow()) {
				v4QueryButton.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		//配置界面
		try {
			// Menu bar customisation runs after the bars exist, because replaceItemsWithConfig
			// edits top_bar_view, bottomViewBar and report_radios. It re-parses forwardMsg in its
			// own try, so a config failure leaves the built layout in place.
			if (forwardMsg != null && !"".equals(forwardMsg)) {
				JSONObject forwardJson = new JSONObject(forwardMsg);
				menuBarCallbackClass = forwardJson.optString("menuBarCallBack");
				String menuBarConfigFile = forwardJson.optString("menuBarConfigFile");
				if (menuBarConfigFile!= null && !"".equals(menuBarConfigFile)) {
					configMenuBar(menuBarConfigFile);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
		}
		
		// The notification schedule starts only when the network state is NET_ONLINE.
		if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_ONLINE) {
			NotifyTimer nt = new NotifyTimer(this);
			nt.startNotifySchedule();
		}
	}
	
	/**
	 * Creates a handler bound to this activity for the listener, then registers the listener for
	 * the default accelerometer at SENSOR_DELAY_UI rate.
	 */
	private void startChangeOrientationListener() {
		Handler handler = new ChangeOrientationHandler(this);
		sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        //accelerometer-获取重力加速度改变
        sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        //创建、注册监听
        orientationListener = new OrientationSensorListener(handler,this);
        sm.registerListener(orientationListener, sensor, SensorManager.SENSOR_DELAY_UI);
	}
	
	@Override
	protected void onPause() {
		// Unregistering here stops sensor callbacks while the activity is paused; onResume
		// registers the same pair again.
		sm.unregisterListener(orientationListener);
		super.onPause();
	}
	@Override
	protected void onResume() {
		sm.registerListener(orientationListener, sensor, SensorManager.SENSOR_DELAY_UI);
		super.onResume();
	}
	
	/**
	 * Builds a full-width, 48 dp button pinned to the parent bottom. A click submits the v4
	 * parameter form through manager.submitV4.
	 */
	private Button generateV4queryButton() {
		Button v4queryButton = new Button(this);
		LayoutParams rlp = new LayoutParams(LayoutParams.MATCH_PARENT, DipUtil.dip2px(this, 48));
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		v4queryButton.setLayoutParams(rlp);
		v4queryButton.setText("查询");
		v4queryButton.setTextColor(Color.WHITE);
		v4queryButton.setBackgroundColor(0xFF0A589A);
		v4queryButton.setTextSize(18);
		v4queryButton.setGravity(Gravity.CENTER);
		
		v4queryButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				manager.submitV4();
			}
		});
		return v4queryButton;
	}

	@Override
	protected void onDestroy() {
		ReportActivityManager.getInst().remove(this);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results of activities started from this screen are handed to PhoteCallBridge with their
		// request and result codes. The bottom bar is redrawn afterwards.
		PhoteCallBridge mBridge = PhoteCallBridge.getInstance();
		mBridge.invokeMethod(requestCode, resultCode, data);
		bottomViewBar.invalidate();
	}
	
	/**
	 * Inflates the 60 dp top bar pinned to the parent top and wires the back, name, submit, query
	 * and page controls. The views are kept in fields so the message handler can change them
	 * later.
	 */
	private View generateTopBar() {
		top_bar_view = inflater.inflate(GeeznResourceInflater.getResourceIDByValue(this,"layout","gez_report_top_bar"), null);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, DipUtil.dip2px(this, 60));
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		top_bar_view.setLayoutParams(lp);
		top_bar_view.invalidate();
		
		RelativeLayout tv_back = (RelativeLayout) top_bar_view.findViewById(GeeznResourceInflater.getResourceIDByValue(this,"id","gez_report_back"));
		IconFontUtil.getInstance().createVectorView(InputReportActivity.this, tv_back, 22, "gezico_m_fanhuinew", "#FFFFFF");
		tv_back.setOnClickListener(new backButtonListener());
		
		tv_name = (TextView)top_bar_view.findViewById(GeeznResourceInflater.getResourceIDByValue(this,"id","gez_report_name"));
		
		button_submit = (TextView)top_bar_view.findViewById(GeeznResourceInflater.getResourceIDByValue(this,"id","gez_report_submit"));
		button_submit.setOnClickListener(new subButtonListener());
		// Submit visibility follows two rules applied in order. A "link" action makes it
		// INVISIBLE, which keeps its space, and a showing v4 query form makes it GONE, which
		// overrides the first rule. For example, "link" with isQueryShow true ends as GONE, and
		// any other action with isQueryShow false ends as VISIBLE.
		if ("link".equals(RowReportParams.getInst().getAction())) {
			//报表链接过来，隐藏提交按钮
			button_submit.setVisibility(View.INVISIBLE);
		} else {
			button_submit.setVisibility(View.VISIBLE);
		}
		//如果为v4传参，则无需显示提交查询按钮
		if (V4IntentParam.getInst().isQueryShow()) {
			button_submit.setVisibility(View.GONE);
		} else if (!"link".equals(RowReportParams.getInst().getAction())) {
			button_submit.setVisibility(View.VISIBLE);
		}
		
		button_query = (TextView)top_bar_view.findViewById(GeeznResourceInflater.getResourceIDByValue(this,"id","gez_report_query"));
		button_query.setOnClickListener(new queryButtonListener());
		
		button_page = (TextView)top_bar_view.findViewById(GeeznResourceInflater.getResourceIDByValue(this,"id","gez_report_page"));
		button_page.setOnClickListener(new PageButtonClickListener());
		
		return top_bar_view;
	}
	
	/**
	 * Builds the bottom toolbar and, separately, the more-menu layout holding zoom and share. The
	 * more layout is not attached here; createMorePopupWindow shows it later.
	 */
	private View generateBottomBar() {
		bottomViewBar = inflater.inflate(GeeznResourceInflater.getResourceIDByValue(this,"layout", "gez_report_bottom_bar"), null);
		LayoutParams bottomlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bottomlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomViewBar.setLayoutParams(bottomlp);
		bottomViewBar.invalidate();

		nextPage = (RelativeLayout)bottomViewBar.findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "report_toolbar_next"));
		beforePage = (RelativeLayout)bottomViewBar.findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "report_toolbar_last"));
		IconFontUtil.getInstance().createVectorView(this, beforePage, 22, "gezico_m_fanhuinew", "");
		IconFontUtil.getInstance().createVectorView(this, nextPage, 22, "gezico_m_xiayiye", "");
		//底部按钮默认禁用
		beforePage.setEnabled(false);
		changViewBackColor(beforePage,"#727272");
		nextPage.setEnabled(false);
		changViewBackColor(nextPage,"#727272");
		nextPage.setOnClickListener(new nextPageClicked());
		beforePage.setOnClickListener(new beforePageClicked());
		RelativeLayout rb_home = (RelativeLayout)bottomViewBar.findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "report_home_page"));
		//如果是首页中的报表动态切换导航图标
		if (isHomeReport) {
			IconFontUtil.getInstance().createVectorView(this, rb_home, 22, "gezico_m_shouyenew", "#25549B");
		} else {
			IconFontUtil.getInstance().createVectorView(this, rb_home, 22, "gezico_m_APPziyuanguanli", "#25549B");
		}
		rb_home.setOnClickListener(new homePageButtonListener());
		
		report_radios = (LinearLayout)bottomViewBar.findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "report_toolbar_radiogroup"));
		
		moreLine = (LinearLayout)bottomViewBar.findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "report_toolbar_more_line"));
		rb_more = (RelativeLayout)bottomViewBar.findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "report_toolbar_more"));
		IconFontUtil.getInstance().createVectorView(this, rb_more, 22, "gezico_m_gengduo", "#25549B");
		rb_more.setOnClickListener(new exBarButtonListener());
		
		exToolsBarLayout = (RelativeLayout) inflater.inflate(GeeznResourceInflater.getResourceIDByValue(this,"layout","show_report_exbar"), null);
		zoomInButton = (RelativeLayout)exToolsBarLayout.findViewById(GeeznResourceInflater.getResourceIDByValue(this,"id","report_extoolbar_zoomin"));
		zoomInButton.setOnClickListener(new zoomInButtonListener());
		IconFontUtil.getInstance().createVectorView(this, zoomInButton, 22, "gezico_m_fangda", "#25549B");
		zoomOutButton = (RelativeLayout)exToolsBarLayout.findViewById(GeeznResourceInflater.getResourceIDByValue(this,"id","report_extoolbar_zoomout"));
		zoomOutButton.setOnClickListener(new zoomOutButtonListener());
		IconFontUtil.getInstance().createVectorView(this, zoomOutButton, 22, "gezico_m_suoxiao", "#25549B");
		ex_share = (RelativeLayout)exToolsBarLayout.findViewById(GeeznResourceInflater.getResourceIDByValue(this,"id","report_extoolbar_share"));
		ex_share.setOnClickListener(new shareButtonListener());
		IconFontUtil.getInstance().createVectorView(this, ex_share, 22, "gezico_m_fenxianglanse", "#4A7DB1");
				
		return bottomViewBar;
	}
	/**
	 * Captures the report view through ReportProperty.screenCutedView and scales the capture, with
	 * filtering, to 150 by 150 pixels for the Weibo image object.
	 */
	private ImageObject getImageObj(){
		ImageObject imageObject = new ImageObject();
        Bitmap bmp = Bitmap.createScaledBitmap(ReportProperty.screenCutedView(reportView), 150, 150, true);
        imageObject.setImageObject(bmp);
		return imageObject;
	}
	//微信分享报表链接
	private String getRequestUrl(){

		// Builds the share link from the host plus the appEntry.url path. The user name, the
		// latest report id and a fixed pattern id are packed into one params value by
		// WechatUtil.encrypt. WeChat, QQ and Weibo sharing all use this link.
		Map<String, String> map = new HashMap<String, String>();
		
		map.put("username", ReportProperty.getInstance().getUserName());
		map.put("resID", ReportProperty.getInstance().getLatestHm().getReportId());
		map.put("patternID","WECHATSR");
		
		return ReportProperty.getInstance().getHost() + "/reportmis/appEntry.url?params=" + WechatUtil.encrypt(map);
	}

	/**
	 * Fills the Weibo web page card with a fresh GUID as identifier, the current report name as
	 * title, the "icon" drawable as thumbnail and the share link as action URL.
	 */
	private WebpageObject getWebpageObj(){
		 WebpageObject mediaObject = new WebpageObject();
		    mediaObject.identify = Utility.generateGUID();
		    mediaObject.title = tv_name.getText().toString();
		    mediaObject.description = "";
		    Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),GeeznResourceInflater.getResourceIDByValue(this, "drawable", "icon"));
		    mediaObject.setThumbImage(bitmap);
		    mediaObject.actionUrl = getRequestUrl();
		    mediaObject.defaultText = "";
		    return mediaObject;
	}	
	
	/**
	 * All three QQ share callbacks are empty, so completion, cancel and error give the user no
	 * feedback.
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
	 * Inflates the share chooser and wires its three targets. Each target's icon is drawn at size
	 * 60 in its own colour.
	 */
	private View initShareLayout(){
		LinearLayout shareLayout = (LinearLayout)inflater.inflate(GeeznResourceInflater.getResourceIDByValue(this, "layout", "gez_share_choose"),null);
		shareLayout.findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "gez_share_weixin")).setOnClickListener(new shareWinXin());
		RelativeLayout shareWeinXinImg = (RelativeLayout)shareLayout.findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "gez_share_weixin_img"));
		IconFontUtil.getInstance().createVectorView(this, shareWeinXinImg, 60, "gezico_m_weixin", "#85D16C");
		shareLayout.findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "gez_share_QQ")).setOnClickListener(new shareQQ());
		RelativeLayout shareQQImg = (RelativeLayout)shareLayout.findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "gez_share_QQ_img"));
		IconFontUtil.getInstance().createVectorView(this, shareQQImg, 60, "gezico_m_qq", "#4C89F5");
		shareLayout.findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "gez_share_weibo")).setOnClickListener(new shareSina());
		RelativeLayout shareWeiBoImg = (RelativeLayout)shareLayout.findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "gez_share_weibo_img"));
		IconFontUtil.getInstance().createVectorView(this, shareWeiBoImg, 60, "gezico_m_weibo", "#F36868");
		
		return shareLayout;
	}
	/**
	 * Sets the text colour of every child of the layout, and each child must be a TextView because
	 * every child is cast. Together with setEnabled this shows button state, e.g. "#4A7DB1" for
	 * enabled and "#727272" for disabled.
	 */
	public void changViewBackColor(RelativeLayout view,String color){
		for (int i = 0; i < view.getChildCount(); i++) {
			TextView childView = (TextView) view.getChildAt(i);
			childView.setTextColor(Color.parseColor(color));
		}
	}
	
	/**
	 * PageListWindow calls this when the user picks a page. It clears the page button highlight
	 * set when the list opened, and falls back to page 1 if "currentPage" is missing or not a
	 * number. It then renders that page, updates the label directly, and posts message 3 to set
	 * the previous and next buttons.
	 */
	@Override
	public void onQuickTurnPage(String pageInfo) {
		button_page.setBackgroundColor(0x00FFFFFF);
		int page = 1;
		try {
			JSONObject object = new JSONObject(pageInfo);
			page = Integer.parseInt(object.getString("currentPage"));
		} catch (Exception e) {
		}
		manager.generateReportWithPageNum(page);
		button_page.setText(manager.getCurrentPage() + "/" + manager.getPageCount());
		updateTurnPageButton(ReportProperty.V5_REPORT_NORMAL, manager.getPageCount());
	}
	
	/**
	 * Runs manager.hasQuery on a new thread, because the views may only be changed on the main
	 * thread; message 1 then shows or hides the query button.
	 */
	private void setQueryButton() {
		new Thread() {
			public void run() {
				boolean hasQuery = manager.hasQuery();
				Log.d(TAG, "hasQuery>>>"+hasQuery);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = hasQuery;
				InputReportViewHandler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * Highlights the page button and opens a PageListWindow, anchored to the top bar, with the
	 * manager's page count and current page. onQuickTurnPage removes the highlight.
	 */
	private class PageButtonClickListener implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			button_page.setBackgroundColor(0xFF8ABAE2);
			PageListWindow plw = new PageListWindow(InputReportActivity.this,
					manager.getPageCount(),
					manager.getCurrentPage());
			plw.setQuickTurnPageListener(InputReportActivity.this);
			plw.showPageList(top_bar_view,button_page);
		}
	}
	
	/**
	 * Ends this screen with RESULT_OK and an empty intent, so the calling activity decides what
	 * happens next.
	 */
	private class homePageButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	private class zoomInButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			manager.zoomIn();
		}
	}
	
	private class zoomOutButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			manager.zoomOut();
		}
	}
	
	private class shareButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			// Closes the more menu first, so the share sheet replaces it instead of stacking on
			// top. The sheet's height is the device height minus the notification bar height.
			bottomMoreBar.dismiss();
			sharePw = new PopupWindow(initShareLayout());
			sharePw.setWidth(LayoutParams.MATCH_PARENT);
			sharePw.setHeight(ReportProperty.getInstance().getDeviceHeight(InputReportActivity.this)- ReportProperty.getInstance().getDeviceNotificationBarHeight(InputReportActivity.this));
			sharePw.setFocusable(true);
			sharePw.setOutsideTouchable(true);
			sharePw.setBackgroundDrawable(new BitmapDrawable());
			sharePw.showAtLocation(main, Gravity.BOTTOM, 0, 0);
		}
	}
	
	/**
	 * Toggles the more menu: a showing popup is dismissed, and otherwise a new one is built and
	 * shown.
	 */
	private class exBarButtonListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if (null!=bottomMoreBar && bottomMoreBar.isShowing()) {
				bottomMoreBar.dismiss();
			}else{
				createMorePopupWindow();
			}
		}
	}
	
	/**
	 * Highlights the more button, shows the divider line and opens a popup that is as wide as the
	 * toolbar radio row.
	 */
	private void createMorePopupWindow() {
		rb_more.setBackgroundColor(0xFFDFE0E0);
		moreLine.setVisibility(View.VISIBLE);
		bottomMoreBar = new PopupWindow(exToolsBarLayout);
		bottomMoreBar.setWidth(report_radios.getWidth());
		bottomMoreBar.setHeight(LayoutParams.WRAP_CONTENT);
		bottomMoreBar.setBackgroundDrawable(new BitmapDrawable());
		bottomMoreBar.setOutsideTouchable(true);
		bottomMoreBar.setFocusable(true);
		bottomMoreBar.setAnimationStyle(GeeznResourceInflater.getResourceIDByValue(this,"style","mypopwindow_anim_style"));
		// showAsDropDown places the popup's top at the anchor's bottom plus the offset, so minus
		// twice the height lifts it above the toolbar. With a 50 px row the offset is -100, and
		// the popup's top lands 50 px above the row's top.
		bottomMoreBar.showAsDropDown(report_radios, 0, -report_radios.getHeight()*2);
		// Because the popup is outside-touchable, this listener also runs when a tap outside
		// closes it, and it undoes the highlight and the divider.
		bottomMoreBar.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				rb_more.setBackgroundColor(0x00FFFFFF);
				moreLine.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * When screenIsOpenRotate is true and the new orientation is landscape, both bars are hidden
	 * and the report is resized with the device height as the first argument and the device width
	 * as the second. In every other case portrait is forced and the report returns to w by h. The
	 * bars come back only if the query view is not showing.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		boolean isOpenRorate = ReportProperty.getInstance().screenIsOpenRotate(InputReportActivity.this);
		
		if (isOpenRorate && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			top_bar_view.setVisibility(View.GONE);
			bottomViewBar.setVisibility(View.GONE);
			manager.changeViewSize(ReportProperty.getInstance().getDeviceHeight(InputReportActivity.this), ReportProperty.getInstance().getDeviceWidth(InputReportActivity.this));
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			if (!manager.isQueryViewShowing()) {
				top_bar_view.setVisibility(View.VISIBLE);
				bottomViewBar.setVisibility(View.VISIBLE);
			} else {
				top_bar_view.setVisibility(View.GONE);
				bottomViewBar.setVisibility(View.GONE);
			}
			manager.changeViewSize(w,h);
		}
	}
	/**
	 * Only the back key consults manager.back(). Only a true result passes the event to the
	 * default handling, which can close the activity. A false result, and every key other than
	 * back, returns false without calling super, so the default back handling never starts.
	 */
	@Override
 	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//点击返回键时,检查是否隐藏了工具条,报表视图是否无权限等...
		boolean backToDir = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToDir = manager.back();
		}
		if (backToDir) {
			return super.onKeyDown(keyCode, event);
		} else {
			return false;
		}
	}
	
	/**
	 * The handler is created during activity construction without a Looper argument, so it runs on
	 * the main thread, and every branch below can safely change views. Callers post messages to it
	 * instead of touching the bars themselves.
	 */
	private Handler InputReportViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			// Message 0 sets the report name and replaces the name's click listener, which toasts
			// the name from the manager.
			if (what == 0) {
				final String reportName = msg.obj.toString();
				tv_name.setText(reportName);
				tv_name.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A click shows a new toast when none is tracked or at least 2000 ms have
						// passed since the last one; otherwise it cancels the toast. For example,
						// a tap at 0 ms shows it, a tap at 1500 ms cancels it, and the next tap
						// shows it again because the field is then null.
						if (showReportNameToast == null
								|| SystemClock.uptimeMillis() - reportNameShownAt >= 2000) {
							showReportNameToast = Toast.makeText(InputReportActivity.this, manager.getReportName(), Toast.LENGTH_SHORT);
							showReportNameToast.show();
							reportNameShownAt = SystemClock.uptimeMillis();
						} else {
							showReportNameToast.cancel();
							showReportNameToast = null;
						}
					}
				});
			} else if (what == 1) {
				// Message 1: obj is a Boolean or the string "true"/"false", so toString followed
				// by Boolean.valueOf yields the flag either way.
				boolean hasQuery = Boolean.valueOf(msg.obj.toString());
				if (hasQuery) {
					button_query.setVisibility(View.VISIBLE);
				} else {
					button_query.setVisibility(View.GONE);
				}
			} else if (what == 2) {
				// Message 2: if parsing fails, the defaults leave the screen in input mode, with
				// submit shown and the page button hidden.
				String json = msg.obj.toString();
				String pageCount = "1";
				String currentPage = "1";
				byte reportType = ReportProperty.V5_REPORT_INPUT;
				try {
					JSONObject obj = new JSONObject(json);
					reportType = Byte.valueOf(obj.getString("reportType"));
					pageCount = obj.getString("pageCount");
					currentPage = obj.getString("currentPage");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An input report shows submit and hides the page label. A normal report hides
				// submit and shows "current/count", except that a single page ("1") hides the
				// label too.
				if (reportType == ReportProperty.V5_REPORT_INPUT) {
					button_submit.setVisibility(View.VISIBLE);
					button_page.setVisibility(View.GONE);
				} else if (reportType == ReportProperty.V5_REPORT_NORMAL) {
					button_submit.setVisibility(View.GONE);
					button_page.setText(currentPage + "/" + pageCount);
					button_page.setVisibility(View.VISIBLE);
					if ("1".equals(pageCount)) {
						button_page.setVisibility(View.GONE);
					}
				}
			} else if (what == 3) {
				// Message 3 sets the previous and next buttons from the page numbers. For example,
				// page 5 of 5 disables next and enables previous, and page 1 of 1 disables both. A
				// non-numeric value throws and is caught before any button changes.
				try {
					String json = msg.obj.toString();
					JSONObject obj = new JSONObject(json);
					int pageCount = Integer.parseInt(obj.getString("pageCount"));
					int currentPage = Integer.parseInt(obj.getString("currentPage"));
					if (currentPage <  pageCount) {
						nextPage.setEnabled(true);
						changViewBackColor(nextPage,"#4A7DB1");
					} else {
						nextPage.setEnabled(false);
						changViewBackColor(nextPage,"#727272");
					}
					if (currentPage > 1) {
						beforePage.setEnabled(true);
						changViewBackColor(beforePage,"#4A7DB1");
					} else {
						beforePage.setEnabled(false);
						changViewBackColor(beforePage,"#727272");
					}
					button_page.setVisibility(View.VISIBLE);
					button_page.setText(currentPage + "/" + pageCount);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if (what == 4) {
				try {
					// Message 4 marks the end of a query: both bars return, the report height goes
					// back to h, and the name comes from "rptName".
					top_bar_view.setVisibility(View.VISIBLE);
					bottomViewBar.setVisibility(View.VISIBLE);
					ViewGroup.LayoutParams lp = reportView.getLayoutParams();
					lp.height = h;
					reportView.setLayoutParams(lp);
					reportView.invalidate();
					
					String json = msg.obj.toString();
					JSONObject obj = new JSONObject(json);
					tv_name.setText(obj.optString("rptName"));
					byte reportType = Byte.valueOf(obj.getString("reportType"));
					// Only a normal report with a page count other than "1" shows the page label
					// and enables next. Previous is left as it was, since a query result starts on
					// its first page.
					if(reportType == ReportProperty.V5_REPORT_NORMAL&&!"1".equals(obj.optString("pageCount"))){
						button_page.setVisibility(View.VISIBLE);
						button_page.setText(obj.optString("currentPage")+"/"+obj.optString("pageCount"));
						nextPage.setEnabled(true);
						changViewBackColor(nextPage,"#4A7DB1");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (what == 5) {
				// Message 5 arrives when a report has loaded. A "hasQuery" of "0" keeps the normal
				// layout; any other value, including a missing key, stretches the report to fill
				// the screen, hides both bars and shows the query button.
				String info = msg.obj.toString();
				try {
					JSONObject infojo = new JSONObject(info);
					ViewGroup.LayoutParams lp = reportView.getLayoutParams();
					if ("0".equals(infojo.optString("hasQuery"))) {
						button_query.setVisibility(View.GONE);
						top_bar_view.setVisibility(View.VISIBLE);
						bottomViewBar.setVisibility(View.VISIBLE);
					} else {
						lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
						reportView.setLayoutParams(lp);
						button_query.setVisibility(View.VISIBLE);
						top_bar_view.setVisibility(View.GONE);
						bottomViewBar.setVisibility(View.GONE);
					}
					reportView.invalidate();
					// getString throws when "reportType" is missing. The catch then skips every
					// button update below, although the layout change above has already been
					// applied.
					byte reportType = Byte.valueOf(infojo.getString("reportType"));
					button_page.setVisibility(View.VISIBLE);
					button_page.setText(infojo.optString("currentPage")+"/"+infojo.optString("pageCount"));
					if (infojo.has("reportName")) {
						tv_name.setText(infojo.optString("reportName"));
					}
					// A normal report hides submit and shows the page label unless "pageCount" is
					// "1". Any other type hides the label and shows submit.
					if(reportType == ReportProperty.V5_REPORT_NORMAL ){
						button_submit.setVisibility(View.GONE);
						if (infojo.has("pageCount") && "1".equals(infojo.getString("pageCount"))) {
							button_page.setVisibility(View.GONE);
						} else {
							button_page.setVisibility(View.VISIBLE);
						}
					}else{
						button_page.setVisibility(View.GONE);
						button_submit.setVisibility(View.VISIBLE);
						
					}
					// v4QueryButton stays null if onCreate's JSON parsing failed before it was
					// built. A v4 parameter form keeps it: it is how the form is submitted.
					if (v4QueryButton != null && !V4IntentParam.getInst().isQueryShow()) {
						v4QueryButton.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	
	//back按键监听
	private class backButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// When GeeznRowInputUtil.dealBackAction returns true, the activity stays open; only a
			// false result finishes it.
			if (!GeeznRowInputUtil.dealBackAction()) {
				finish();
			}
		}
	}

	
	//上一页监听
	private class beforePageClicked implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The new page is rendered before the updates are posted, so both messages read the
			// already changed current page from the manager.
			if (manager.getCurrentPage() > 1) {
				manager.generateReportWithPageNum(manager.getCurrentPage()-1);
				updateTurnPageButton(ReportProperty.V5_REPORT_NORMAL,manager.getPageCount());
				updatePageButton(ReportProperty.V5_REPORT_NORMAL,manager.getCurrentPage(),manager.getPageCount());
			}
		}
	}
	
	//下一页监听
	private class nextPageClicked implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The guard keeps next from going past the last page; the updates run after rendering
			// for the same reason as in the previous-page listener.
			if (manager.getCurrentPage() < manager.getPageCount()) {
				manager.generateReportWithPageNum(manager.getCurrentPage()+1);
				updateTurnPageButton(ReportProperty.V5_REPORT_NORMAL,manager.getPageCount());
				updatePageButton(ReportProperty.V5_REPORT_NORMAL,manager.getCurrentPage(),manager.getPageCount());
			}
			
		}
	}

	
	/**
	 * 查询按钮监听器
	 */
	private class queryButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A non-v4 query hides both bars and lets the report fill the screen. A v4 query
			// switches to the v4 layout through whenShowV4query. The manager then shows the query
			// form in both cases.
			bottomViewBar.setVisibility(View.GONE);
			if (!V4IntentParam.getInst().isV4()) {
				top_bar_view.setVisibility(View.GONE);
				ViewGroup.LayoutParams lp = reportView.getLayoutParams();
				lp.height = LayoutParams.MATCH_PARENT;
				reportView.setLayoutParams(lp);
				reportView.invalidate();
				
			} else {
				whenShowV4query();
			}
			V4IntentParam.getInst().isV4();
			manager.showQuery();
		}
	}

	//提交按钮的监听器
	private class subButtonListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Submitting works both online and offline. The inner demo state only shows a toast,
			// and any other network state does nothing.
			if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_ONLINE || ReportProperty.getInstance().getNetState() == ReportProperty.NET_OFFLINE) {
				manager.submit(null);
			} else if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_INNER_DEMO) {
				Toast.makeText(InputReportActivity.this, "内置demo暂不支持填报", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onZoom(String info) {
		// The manager reports zoom limits as "1" or "0" strings. Any other value leaves that
		// button unchanged, and a missing key throws, so neither button is updated.
		try {
			JSONObject obj = new JSONObject(info);
			String canZoomIn = obj.getString("canZoomIn");
			String canZoomOut = obj.getString("canZoomOut");
			if ("1".equals(canZoomIn)) {
				zoomInButton.setEnabled(true);
				changViewBackColor(zoomInButton,"#25549B");
			} else if ("0".equals(canZoomIn)) {
				zoomInButton.setEnabled(false);
				changViewBackColor(zoomInButton,"#727272");
			} 
			if ("1".equals(canZoomOut)) {
				zoomOutButton.setEnabled(true);
				changViewBackColor(zoomOutButton,"#25549B");
			} else if ("0".equals(canZoomOut)) {
				zoomOutButton.setEnabled(false);
				changViewBackColor(zoomOutButton,"#727272");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onQuery(String queryInfo) {
		// Forwards non-null query info to message 4; a null value is ignored, so the bars stay as
		// they are.
		if (queryInfo != null) {
			Message msg = new Message();
			msg.what = 4;
			msg.obj = queryInfo;
			InputReportViewHandler.sendMessage(msg);
		}
	}
	@Override
	public void onHref(String barInfo) {
		// Every field is read before anything is posted, so a missing key posts nothing. Otherwise
		// messages 0, 1 and 2 follow in order, and normal reports also get message 3. The handler
		// processes them in that order.
		try {
			Log.d(TAG, "onHref>>"+barInfo);
			JSONObject barJson = new JSONObject(barInfo);
			String reportName = barJson.getString("reportName");
			byte reportType = Byte.valueOf(barJson.getString("reportType"));
			String pageCount = barJson.getString("pageCount");
			String hasQuery = barJson.getString("hasQuery");
			updateReportName(reportName);
			updateQueryButton(hasQuery);
			updateSubmitButton(reportType,pageCount);
			if (reportType == ReportProperty.V5_REPORT_NORMAL) {
				updateTurnPageButton(reportType,pageCount);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Converts the page count to a string, e.g. 7 becomes "7", and delegates to the string
	 * overload.
	 */
	private void updateTurnPageButton(byte reportType,int pageCount) {
		updateTurnPageButton(reportType,pageCount+"");
	}
	
	/**
	 * Builds the message 3 JSON by hand, reading the current page from the manager at the moment
	 * of the call.
	 */
	private void updateTurnPageButton(byte reportType,String pageCount) {
		Message msg = new Message();
		msg.what = 3;
		String jsonObj = "{\"reportType\":\"" + reportType + "\","
				+ "\"pageCount\":\"" + pageCount + "\",\"currentPage\":\""+manager.getCurrentPage()+"\"}";
		msg.obj = jsonObj;
		InputReportViewHandler.sendMessage(msg);
	}
	
	/**
	 * Posts message 2 with the given current page, so the page label shows, e.g., "3/7".
	 */
	private void updatePageButton(byte reportType,int currentPage,int pageCount) {
		String info = "{\"reportType\":\"" + reportType + "\","
				+ "\"currentPage\":\"" + currentPage + "\",\"pageCount\":\""+pageCount+"\"}";
		Message msg = new Message();
		msg.what = 2;
		msg.obj = info;
		InputReportViewHandler.sendMessage(msg);
	}
	
	/**
	 * Like updatePageButton, but the current page is always "1", for a report that has just been
	 * opened through a link.
	 */
	private void updateSubmitButton(Byte reportType,String pageCount) {
		Message msg = new Message();
		msg.what = 2;
		String info = "{\"reportType\":\"" + reportType + "\","
				+ "\"currentPage\":\"" + "1" + "\",\"pageCount\":\""+pageCount+"\"}";
		msg.obj=info;
		InputReportViewHandler.sendMessage(msg);
	}
	
	/**
	 * Posts the name as message 0, so callers on any thread can change the title safely.
	 */
	public void updateReportName(String newReportName) {
		Message msg = new Message();
		msg.what = 0;
		msg.obj = newReportName;
		InputReportViewHandler.sendMessage(msg);
	}
	
	/**
	 * Only "1" maps to true. Anything else, including null, hides the query button.
	 */
	private void updateQueryButton(String hasQuery) {
		Message msg1 = new Message();
		msg1.what = 1;
		msg1.obj = "1".equals(hasQuery)?"true":"false";
		InputReportViewHandler.sendMessage(msg1);
	}
	
	@Override
	public void onLoad(String info) {
		Message msg = new Message();
		msg.what = 5;
		msg.obj = info;
		InputReportViewHandler.sendMessage(msg);
	}

	/**
	 * Hides every top bar button and the bottom bar, shows the v4 query button, and takes the
	 * title from getArgRaq. It assumes onCreate got far enough to build v4QueryButton.
	 */
	public void whenShowV4query() {
		button_submit.setVisibility(View.GONE);
		button_query.setVisibility(View.GONE);
		button_page.setVisibility(View.GONE);
		tv_name.setText(V4IntentParam.getInst().getArgRaq());
		button_submit.setVisibility(View.GONE);
		v4QueryButton.setVisibility(View.VISIBLE);
		bottomViewBar.setVisibility(View.GONE);
	}
	
	/**
	 * Returns the report manager, which is null if onCreate failed before creating it.
	 */
	public InputReportViewManager getInputManager() {
		return manager;
	}
	
	/**
	 * Closes the share sheet before checking for Weibo, so the sheet is gone even when only the
	 * not-installed toast follows.
	 */
	class shareSina implements OnClickListener{
		@Override
		public void onClick(View v) {
			sharePw.dismiss();
			boolean isInstalledWeibo = sinaAPI.isWeiboAppInstalled();
			if(isInstalledWeibo){
				 // 1. 初始化微博的分享消息
				
				 WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
	             weiboMessage.mediaObject = getWebpageObj();
	             weiboMessage.imageObject = getImageObj();
	             
	             SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();  
	             // The current time in milliseconds serves as the transaction id that tags this
	             // request.
	             request.transaction = String.valueOf(System.currentTimeMillis());  
	             request.multiMessage = weiboMessage; 
	             sinaAPI.sendRequest(InputReportActivity.this, request);  
			}else{
				Toast.makeText(InputReportActivity.this, "未安装sina微博,无法使用微博分享!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * The share sheet closes only when WeChat is installed and supports the API; otherwise it
	 * stays open behind the toast.
	 */
	class shareWinXin implements OnClickListener{
		@Override
		public void onClick(View v) {
			if(api.isWXAppInstalled()&&api.isWXAppSupportAPI()){
				sharePw.dismiss();
				
			    WXWebpageObject webPage = new WXWebpageObject();  
			    webPage.webpageUrl = getRequestUrl();  
			    WXMediaMessage msg = new WXMediaMessage(webPage);  
			    msg.title = tv_name.getText().toString();  
			    Bitmap bmp = Bitmap.createScaledBitmap(ReportProperty.screenCutedView(reportView), 150, 150, true);
			    msg.setThumbImage(bmp);
			
			    SendMessageToWX.Req req = new SendMessageToWX.Req();  
			    req.transaction = QueryStyleTool.getInstance().buildTransaction("webpage");  
			    req.message = msg;  
			    // WXSceneSession sends the link card to a chat conversation, with the report
			    // snapshot scaled to 150 by 150 as its thumbnail.
			    req.scene = SendMessageToWX.Req.WXSceneSession;  
			    api.sendReq(req);  
			}else{
				Toast.makeText(InputReportActivity.this, "未安装微信,无法使用微信分享!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	class shareQQ implements OnClickListener{
		@Override
		public void onClick(View v) {
			// Before sharing, the report view's drawing cache is saved as temp.png through
			// OffLineManager.
			sharePw.dismiss();
			boolean isInsertedQQ = ReportProperty.isApkInstalled(InputReportActivity.this, "com.tencent.mobileqq");
			if(isInsertedQQ){
				reportView.invalidate();
				//创建具有新的宽度和高度的位图
				Bitmap bitmap = Bitmap.createBitmap(reportView.getWidth(), 
				reportView.getHeight(),Bitmap.Config.ARGB_8888);
				//启用绘制缓存
				reportView.setDrawingCacheEnabled(true);
				//保存绘制后生产的缓存bitmap
				OffLineManager.offLine_saveImage(reportView.getDrawingCache(), "temp.png", "");
				final Bundle params = new Bundle();
				// QQ reads the image from this path under external storage, so it has to match the
				// file written by the save step above.
				params.putString("imageLocalUrl", Environment.getExternalStorageDirectory()+"/gezOffLine/offLine/temp.png");
		        params.putString("title", tv_name.getText().toString());
		        /** 分享时跳转到的网页 */
		        params.putString("targetUrl",getRequestUrl());
		        params.putString("appName","移动数据终端");
		        params.putInt("req_type", 1);
		        /**是否隐藏Qzone按钮，由默认0(显示)变为1(隐藏)则QQ分享面板只显示分享到手机QQ一个按钮*/
		        params.putInt("cflag",0);
		        mTencent.shareToQQ(InputReportActivity.this, params, qqShareListener);
			}else{
				Toast.makeText(InputReportActivity.this, "未安装QQ,无法使用QQ分享!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	
	
	/**
	 * Looks up the given name as a raw resource in this package and loads it into a
	 * CustomerConfigs. Items are replaced only when that config reports it exists.
	 */
	public void configMenuBar(String filename) {
		int resourceCustomerConfigId = getResources().getIdentifier(filename, "raw", getPackageName());
		cc = new CustomerConfigs();
		cc.init(this, resourceCustomerConfigId);
		if (cc.isConfigExists()) {
			replaceItemsWithConfig();
		}
	}
		
	/**
	 * Replacements run before removals, and added items go last into the toolbar radio row
	 * together with menuBarCallbackClass. A configured background colour, if non-empty, must be
	 * one that Color.parseColor accepts, or it throws.
	 */
	private void replaceItemsWithConfig() {
		cc.commonReplace(null);
		cc.commonReplace(top_bar_view);
		cc.commonReplace(bottomViewBar);
		
		cc.commonRemove(null);
		
		cc.commonAddItems(report_radios, menuBarCallbackClass);
		
		String backColor = cc.getBackgroundColor();
		if (backColor != null && !"".equals(backColor)) {
			top_bar_view.setBackgroundColor(Color.parseColor(backColor));
		}
	}
}

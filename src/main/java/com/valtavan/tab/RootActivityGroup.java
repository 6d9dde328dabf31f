/*
 * Runs the app's main screen as an ActivityGroup: it reads the login JSON from the "forwardMsg"
 * extra, builds a title bar and a slide-in side menu, then loads the resource directory on a
 * worker thread and embeds either a home report activity or a DirectoryActivity in dataView.
 * Worker threads report back to the main thread through several Handlers: gez_directoryHandler for
 * directory JSON, handlerVersion for update checks, errorHandler for fetch failures and handler
 * for offline-download progress. GroupHandler is registered with DirectoryUtil so embedded
 * activities can drive the title bar, page counter and submit button. Static path lists and dirMap
 * carry directory state shared with other screens.
 */
package com.valtavan.tab;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavan.mobile.component.WaitPanel;
import com.valtavan.mobile.configs.CustomerConfigs;
import com.valtavan.mobile.listener.QuickTurnPageListener;
import com.valtavan.mobile.net.Client;
import com.valtavan.mobile.notify.NotifyTimer;
import com.valtavan.mobile.offlineinput.InputDataAutoUploader;
import com.valtavan.mobile.report.OffLineManager;
import com.valtavan.mobile.report.OffLineStyleMoreTree;
import com.valtavan.mobile.report.PageListWindow;
import com.valtavan.mobile.report.QueryXmlReader;
import com.valtavan.mobile.report.ReportViewManager;
import com.valtavan.mobile.util.Config;
import com.valtavan.mobile.util.GeeznLog;
import com.valtavan.mobile.util.GeeznResourceInflater;
import com.valtavan.mobile.util.IconFontUtil;
import com.valtavan.mobile.util.ReportDir;
import com.valtavan.mobile.util.UpdateService;
import com.ixrotor.mobile.service.ReportProperty;
import com.ixrotor.mobile.util.Base64Util;
import com.ixrotor.mobile.util.DipUtil;
import com.ixrotor.mobile.util.ExitApplication;
import com.ixrotor.mobile.util.FileOperator;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RootActivityGroup  extends ActivityGroup implements OnGestureListener,QuickTurnPageListener {
	//存储目录名称路径
	public static List<String> directoryNameList = new ArrayList<String>();
	public static List<String> directoryPathList = new ArrayList<String>();
	/**
	 * Filled by DirectoryUtil.getCatalog from the "reports" array of each directory response. It
	 * is cleared before a refresh so stale entries do not survive. getReportType scans it to pick
	 * the type used in offline download URLs.
	 */
	public static Map<String, ReportDir> dirMap = new HashMap<String, ReportDir>();
	/**
	 * Set true only when a directory response carries a non-empty homeReportId. It is reset on
	 * logout, and it decides whether the home menu items and the home relaunch paths are offered.
	 */
	public static boolean isHomeReport = false;
	/**
	 * Used both as the message what for every directory result and as the arg1 value that
	 * gez_directoryHandler treats as a refresh. A refresh therefore arrives with what 1 and arg1
	 * 1.
	 */
	private static final int NEXT_LEVEL = 1;
	/**
	 * Written by getServerVerCode on a worker thread and read afterwards on the main thread by
	 * doNewVersionUpdate. It is set to an empty string when the version check fails.
	 */
	public static String newVerName;//新版本编号
	public static final int stateThread_DOWN = 1;
	public static final int stateThread_RELA = 2;
	private CustomerConfigs cc;
	private static final String TAG = "RootActivityGroup";
	public static TextView titleName;//标题
	private RelativeLayout directorySwitch;//目录切换按钮
	private LinearLayout homeTitleBt; //首页报表标题按钮
	private RelativeLayout directoryMenu;//目录菜单按钮
	private RelativeLayout topTitle;//标题栏
	private TextView pageView,queryView,submitView;//分页跳转按钮,查询按钮,填报提交按钮
	/**
	 * Holds this activity once onCreate runs. Inner handlers and listeners use it as their Context
	 * and as the gesture and page listener.
	 */
	private RootActivityGroup dirAG;
	/**
	 * Fetched lazily from DirectoryUtil, because the handler belongs to the embedded directory
	 * screen. Each sender in this class looks it up again while it is still null.
	 */
	private DirectoryActivity.DirHandler dirHandler;//当前目录列表消息处理器
	private LinearLayout meunHomeLayout,meunResManagerLayout,meunVisitLayout;
	/**
	 * Taken from the login JSON. It is the prefix of every servlet URL built here and the key that
	 * selects the offline storage folder.
	 */
	private String host;//主机名称+端口号+上下文根
	private PopupWindow menuPW;//下拉参数的详细目录列表
	private LayoutInflater inflater;
	private LinearLayout next_meun_path;//下一级目录路径
	private RelativeLayout container;
	private LinearLayout menuLayout,dataLayout;
	private WaitPanel waitPanel;//等待框
	private PopupWindow pw_About,pw_setUp,pw_Off_Line,pw_modifypass;//关于,设置,离线查看,修改密码
	private RelativeLayout auto_save_btn,auto_login_bt;//自动保存,自动登录按钮
	private LinearLayout rl_about,rl_install,rl_offLine;//关于,设置,离线查看
	private FrameLayout rl_modifypass;//修改密码
	private LinearLayout rl_meun = null;//下一级参数
	private GestureDetector detector;//左右滑动监听接口
	private String forwardMsg;//转发参数
	private String addressAlias;//地址别名
	private RelativeLayout dataView = null;//展示页面窗口
	private String reportName = "";//首页报表名称
	public boolean homeReportUseAppview = false;//首页报表是否使用appview展现,默认为否
	/**
	 * Holds the last directory response that parsed. It stays null until the first directory
	 * message succeeds. Its "homeReport" entry is overwritten with an empty string once the home
	 * report has been launched.
	 */
	private JSONObject resDirectoryJson = null;//目录树Json
	private String menuBarCallbackClass = "";//菜单定制的回调类
	/**
	 * Names a raw resource read by configMenuBar. Customisation runs only when this value is
	 * non-null and non-empty.
	 */
	private String menuBarConfigFile = null;
	private ProgressBar offlinepb = null;//离线数据定义进度条
	private OffLineStyleMoreTree offlineResTree = null;
	/**
	 * Incremented by the download thread and read by handler on the main thread to set the
	 * progress bar. It is reset to 0 at the start and at the end of each run.
	 */
	private int hasDownloaded=0;//已下载的报表数量
	/**
	 * Checked by the download loop before each report. Setting it true stops the run after the
	 * current report, and the thread then deletes the offline folder.
	 */
	private boolean clearDownload=false;//是否取消下载的标志
	/**
	 * Report ids chosen for offline download. The list is loaded from OfflineSelected.txt, handed
	 * by reference to OffLineStyleMoreTree for selection, and saved back as a ";"-joined string
	 * when a download finishes.
	 */
	private List<String> offlineSelectReports = new ArrayList<String>();//选择下载的报表
	private Button offlineDownloadItemButton,offlineStartDownloadButton;//选泽下载项按钮,手动下载按钮
	/**
	 * The REPORT_* values and 1 are message what codes for GroupHandler. The OFFLINE* values
	 * travel instead as the "key" int in the bundle that sendMsg builds for handler.
	 */
	private static final int REPORT_LAND = 0;//横竖屏
	private static final int REPORT_ONLOAD = 2;//加载
	private static final int REPORT_LINK = 3;
	private static final int REPORT_QUERY = 4;//查询
	private static final int REPORT_GESTURE_PAGE = 6;//手势翻页
	private static final int DIRECOTRY_REFRESH = 5;
	public static final int OFFLINENUMBER = 7;//下载进度指示
	public static final int OFFLINEUPDATE = 8;//更新进度条
	public static final int OFFLINEFINISH = 9;//下载完成
	private ImageView offlineFlag;
	/**
	 * Rebuilt by getOfflineRes from the file names in the host's offline folder. It is filled only
	 * while the app is in offline mode.
	 */
	public static List<String> allOffLineRes = new ArrayList<String>();
	/**
	 * True while the side menu is meant to be showing. showDataLayout flips it, and the callers of
	 * showMeunLayout set it. Back-key handling and flings read it to choose between opening and
	 * closing the menu.
	 */
	private boolean isShowMeun = false;//是否显示主参数
	/**
	 * The first back press sets isExit and schedules a reset two seconds later. A second press
	 * inside that window exits the app.
	 */
	private Boolean isExit = false;//双击退出前的状态显示
	/**
	 * Becomes true once task has run. A TimerTask instance can be scheduled only once, so later
	 * back presses schedule a fresh TimerTask instead of task.
	 */
	private Boolean hasTask = false;//延迟2秒执行任务与否
	/**
	 * This timer is cancelled in onDestroy, which drops any pending reset.
	 */
	Timer tExit = new Timer();
	/**
	 * Reset task for the first double-press window. It also sets hasTask so the instance is never
	 * scheduled a second time.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			isExit = false;
			hasTask = true;
		}
	};
	//显示版本信息
	private Handler handlerVersion = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(waitPanel!=null){
				container.removeView(waitPanel);
			}
			if (msg.what == 1) {
				// 对话框通知用户升级程序
				doNewVersionUpdate();
			} else if (msg.what == 0) {
				//版本号相同，无需升级
				notNewVersionShow();
			} else if (msg.what == 3) {
				//访问服务器失败
				checkUpdateFaileDialog();
			}
		}

		// Shows the installed version name with a message that no update is needed. The dialog is
		// built with dirAG, because the handler body has no Activity of its own.
		private void notNewVersionShow() {
			String verName = Config.getVerName(dirAG);
			StringBuffer sb = new StringBuffer();
			sb.append("当前版本:");
			sb.append(verName);
			sb.append("\n已是最新版,无需更新!");
			Dialog dialog = new AlertDialog.Builder(dirAG).setTitle("软件更新")
					.setMessage(sb.toString())
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}
					}).create();// 创建
			// 显示对话框
			dialog.show();
		}

		// Reports that the version server could not be reached. getServerVerCode returns false on
		// any exception, so network and parse errors both end here.
		private void checkUpdateFaileDialog() {
			Dialog dialog = new AlertDialog.Builder(dirAG).setTitle("获取版本信息")
					.setMessage("访问服务器失败")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).create();// 创建
			// 显示对话框
			dialog.show();
		}
	};

	/**
	 * Progress handler for the offline download thread. It switches on the bundle "key" that
	 * sendMsg writes, not on msg.what, and it runs on the main thread so it can touch offlinepb
	 * and the buttons.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			int key = msg.getData().getInt("key");
			switch (key) {
			case OFFLINENUMBER:
				// The bar's maximum is the number of selected reports. Each OFFLINEUPDATE then
				// moves it one step, for example 3 of 5 after the third report.
				offlinepb.setMax(offlineSelectReports.size());
				break;
			case OFFLINEUPDATE:
				offlinepb.setProgress(hasDownloaded);
				break;
			case OFFLINEFINISH:
				// The finish time is formatted as month-day and hour:minute and becomes the manual
				// download button's label.
				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
				String finishTime = sdf.format(new Date());
				hasDownloaded=0;
				offlineStartDownloadButton.setText(finishTime);
				offlinepb.setVisibility(View.GONE);
				offlinepb.setProgress(hasDownloaded);
				Toast.makeText(dirAG, "下载完成", Toast.LENGTH_SHORT).show();
				// Runs after the button text is set, so the saved "time" field is this finish
				// time. The selection and the time are written together to OfflineSelected.txt.
				saveofflineDownReportIDs();
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Shows a fetch error from gez_directoryThread. msg.obj is the exception's localized message,
	 * or an empty string when there is none, so toString cannot fail on null here.
	 */
	private Handler errorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (waitPanel != null) {
				container.removeView(waitPanel);
			}
			String error = msg.obj.toString();
			Toast.makeText(dirAG, error, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Registered with DirectoryUtil in onCreate, before any embedded activity starts, so those
	 * activities can send it title bar updates. Each message what selects which part of the bar
	 * changes.
	 */
	class GroupHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case REPORT_LAND:      //横屏竖屏
				// An arg1 of 0 shows the title bar and any other value hides it. upOneLevel sends
				// a bare message, so arg1 defaults to 0 and the bar is shown.
				if(msg.arg1 ==  0){
				    topTitle.setVisibility(View.VISIBLE);
				}else{
					topTitle.setVisibility(View.GONE);
				}
				break;
			case REPORT_ONLOAD:   //加载完成
			// Load-complete and hyperlink messages share this branch. Both carry a report info
			// JSONObject with reportName, page and type fields.
			case REPORT_LINK:   //超链接
				JSONObject obj = (JSONObject)msg.obj;
				reportName = obj.optString("reportName");
				titleName.setText(reportName);
				queryView.setVisibility(View.GONE);
				updateTopTitile(obj);
				// Runs after updateTopTitile, so a true result from ReportProperty.isScreenChange
				// hides the bar even when updateTopTitile has just shown it.
				if(ReportProperty.isScreenChange(dirAG)){
					topTitle.setVisibility(View.GONE);
				}
				break;
			case REPORT_QUERY://查询
				 updateTopTitile((JSONObject)msg.obj);
				 topTitle.setVisibility(View.VISIBLE);
				 break;
			case REPORT_GESTURE_PAGE:
				 JSONObject pageInfo = (JSONObject)msg.obj;
				 // Builds the counter from two ints. For example, currentPage 2 and pageCount 5
				 // show "2/5", and missing keys read as 0.
				 pageView.setText(pageInfo.optInt("currentPage")+"/"+pageInfo.optInt("pageCount"));
				 break;
			// Directory selection: msg.obj is the chosen directory name. A path label is added
			// only once the next-level menu exists, and the left button is redrawn with the back
			// icon.
			case 1:         //点击选取目录 ，刷新目录列表
				String selectedResName =  (String)msg.obj;
				titleName.setText(selectedResName);
				if(next_meun_path != null){ //添加下一级目录路径
					addResourceManagerPath(selectedResName); 
				}				
				//更换按钮
				directoryMenu.removeAllViews();
				IconFontUtil.getInstance().createVectorView(dirAG, directoryMenu, 22, "gezico_m_fanhuinew", "#FFFFFF");
				break;
			case DIRECOTRY_REFRESH:
				// dirMap is emptied before the refetch, so getCatalog rebuilds it from the fresh
				// response rather than merging into old entries.
				dirMap.clear();
				gez_directoryThread("refresh");
				break;
			}
		}

		/**
		 * Applies page, query and submit state from a report info object. Each of the three parts
		 * is decided on its own field.
		 */
		private void updateTopTitile(JSONObject obj) {
			// 设置页码
			if(!"1".equals(obj.optString("pageCount"))){
				pageView.setVisibility(View.VISIBLE);
				pageView.setText(obj.optString("currentPage")+"/"+obj.optString("pageCount"));
			}else{
				pageView.setVisibility(View.GONE);
			}
			// A "hasQuery" of "0" shows the title bar and any other value hides it. When the key
			// is absent the bar keeps its current visibility.
			if(obj.has("hasQuery")){
				// 是否显示查询条件
				if("0".equals(obj.optString("hasQuery"))){
					topTitle.setVisibility(View.VISIBLE);
				}else{
					topTitle.setVisibility(View.GONE);
				}	
			}
			// 是否为填报表
			if(!"".equals(obj.optString("reportType"))){
				// Byte.valueOf needs numeric text here. A normal report type hides the submit
				// button and every other type shows it.
				byte reportType = Byte.valueOf(obj.optString("reportType"));
				if(reportType == ReportProperty.V5_REPORT_NORMAL){
					submitView.setVisibility(View.GONE);
				}else{
					submitView.setVisibility(View.VISIBLE);
				}
			}else{
				submitView.setVisibility(View.GONE);
			}
		}


	}

	//获取当前目录列表
	private Handler gez_directoryHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			try{
				//离线模式标志显示
				if(ReportProperty.getInstance().getNetState()==ReportProperty.NET_OFFLINE){
					// The offline badge is only ever made visible here; no path in this class
					// hides it again.
					offlineFlag.setVisibility(View.VISIBLE);
				}
				// A null result comes from a missing cache file, the inner-demo file read, or a
				// net state that matched no branch. Only this toast appears in that case.
				if(msg.obj == null){
					if(waitPanel != null){
						container.removeView(waitPanel);
					}
					Toast.makeText(dirAG, "目录数据不存在", Toast.LENGTH_SHORT).show();
					return;
				}
				String directory_result = msg.obj.toString();
				
				// A parse failure here, or a missing "reports" array on the next line, lands in
				// the JSONException branch below. That branch removes the wait panel and shows a
				// toast.
				resDirectoryJson = new JSONObject(directory_result);
			    //更新目录树结构
				DirectoryUtil.getCatalog(resDirectoryJson.getJSONArray("reports"), dirMap);
				switch (msg.arg1){
				case 0: //启动时加载
					GeeznLog.setLogLevel(resDirectoryJson.optString("logLevel"));
					// optString returns an empty string for a missing key, so a response without
					// homeReportId opens the directory screen instead.
					String homeId = resDirectoryJson.optString("homeReportId");
					if(!"".equals(homeId)){
						isHomeReport = true;
						directorySwitch.setVisibility(View.GONE);
						homeTitleBt.setVisibility(View.VISIBLE);
						//获取窗口高度
						int h = ReportProperty.getInstance().getDeviceHeight(dirAG)
								-DipUtil.dip2px(dirAG, 60)
								-ReportProperty.getInstance().getDeviceNotificationBarHeight(dirAG);

						JSONObject homeJsonObj = resDirectoryJson.getJSONObject("homeReport");
						reportName = homeJsonObj.getJSONObject("result").optString("reportName");
						homeReportUseAppview = homeJsonObj.optBoolean("useAppview");
						//保存离线
						byte netState = ReportProperty.getInstance().getNetState();
						// The home report body is cached for offline use only while online, and
						// only when homeId + ".txt" resolves inside the host's offline folder.
						if(netState == ReportProperty.NET_ONLINE && isInOfflineDir(homeId+".txt")){
							OffLineManager.offLine_writeTxt2SDCard(resDirectoryJson.getString("homeReport"),homeId+".txt",host);
						}
						titleName.setText( reportName );
						//展现报表
						String reportInfo = "{\"reportId\":\"" + homeId
								+ "\",\"host\":\"" + host
								+ "\",\"w\":\"" + ReportProperty.getInstance().getDeviceWidth(dirAG)
								+ "\",\"homeForward\":\"true\",\"h\":\"" + h + "\"}";
						//初始化参数
						if(ReportProperty.getInstance().getGlobalReportShowMode()
								||(!ReportProperty.getInstance().getGlobalReportShowMode()&&homeReportUseAppview)){
							launchActivity("homeReport", WebViewReportActivity.class, reportInfo);
						}else{
							launchActivity("homeReport", ReportActivity.class, reportInfo);
						}
						// After launch the embedded report body is blanked in the cached tree.
						// Later users of resDirectoryJson, such as the directory screen and the
						// offline tree, receive an empty "homeReport" instead.
						resDirectoryJson.put("homeReport", "");
					}else{					
						launchActivity("dirctory", DirectoryActivity.class, directory_result);
						titleName.setText("资源中心");
					}
					// onCreate already called configMenuBar. cc is created only on its first call,
					// so this second call re-applies replaceItemsWithConfig after the first screen
					// has been embedded.
					if(menuBarConfigFile != null && !"".equals(menuBarConfigFile)){
						configMenuBar(menuBarConfigFile);
					}
					break;
				case NEXT_LEVEL:    //下一级目录
					// Blanked again because a refresh brings a fresh copy of the home report body.
					resDirectoryJson.put("homeReport", "");
					if(dirHandler == null){
						dirHandler = DirectoryUtil.getInstance().getDirHandler() ;
					}	
					Message dirmsg = new Message();
					// Refresh results go to the directory screen's handler with what REPORT_QUERY
					// and the full new tree as obj.
					dirmsg.what = REPORT_QUERY;
					dirmsg.obj = resDirectoryJson;
					dirHandler.sendMessage(dirmsg);
					break;
				}
			}	catch (JSONException e) {
				if(waitPanel != null){
					container.removeView(waitPanel);
				}
				Toast.makeText(dirAG, "目录数据解析失败", Toast.LENGTH_SHORT).show();
			}	
		}
	};
	@Override
	@SuppressWarnings("static-access")
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here. The GroupHandler must be registered before embedded activities
		// start, initParameter must set host and addressAlias before initUI and the directory
		// thread read them, and the wait panel exists only when a forwardMsg was passed.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);         //去掉窗口标题
		setContentView(GeeznResourceInflater.getResourceIDByValue(this,"layout" ,"gez_root_view")); 
		dirAG = this;
		DirectoryUtil.getInstance().setHandler(new GroupHandler());

		dataView = (RelativeLayout) findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "view_data"));
		forwardMsg = getIntent().getStringExtra("forwardMsg");
		if(forwardMsg != null){
			waitPanel = new WaitPanel(this,"加载数据");
		}
		//初始化登录参数
		initParameter(forwardMsg);
   		//初始化控件
		initUI();
		// The first directory load runs asynchronously. Its result reaches gez_directoryHandler
		// with arg1 0.
		gez_directoryThread("onload");

		if(menuBarConfigFile != null && !"".equals(menuBarConfigFile)){
			configMenuBar(menuBarConfigFile);
		}
		// The input auto-uploader and the notification timer start only in online mode. onDestroy
		// stops the notification schedule.
		if(ReportProperty.getInstance().getNetState() == ReportProperty.NET_ONLINE){//在线模式
			InputDataAutoUploader.getInst().startUploadThread(this);//启动数据自动上传服务
			NotifyTimer nt = new NotifyTimer(this);//启动计时器通知服务
			nt.startNotifySchedule();
		}

	}


	//初始化主界面
	private void initUI(){
		// Finds the title bar and side-menu views, draws their icon-font icons and wires all click
		// listeners. It also inflates the about, settings, offline and password panels that the
		// show* methods later wrap in popups.
		inflater = this.getLayoutInflater(); 
		container = (RelativeLayout) findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "container"));
		// The wait panel covers the container until launchActivity, errorHandler or a handler
		// error path removes it.
		container.addView(waitPanel);
		//标题 
		topTitle = (RelativeLayout) findViewById(GeeznResourceInflater.getResourceIDByValue(this,"id","gez_top_title"));
		// 目录按钮
		directoryMenu = (RelativeLayout) findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "gez_directory_menu"));
		//给按钮添加事件
		directoryMenu.setOnClickListener(new topToolLeftButton());
		IconFontUtil.getInstance().createVectorView(this, directoryMenu, 22, "gezico_m_gengduoziyuan", "#FFFFFF");
		// 离线标志
		offlineFlag = (ImageView) findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "gez_offline_flag"));
		// 目录切换
		directorySwitch = (RelativeLayout) findViewById(GeeznResourceInflater.getResourceIDByValue( this, "id", "gez_directory_switch"));
		IconFontUtil.getInstance().createVectorView(this, directorySwitch, 22, "gezico_m_APPziyuanzhongxinfenlei", "");
		directorySwitch.setOnClickListener(new changeButtonListener());
		homeTitleBt = (LinearLayout) findViewById(GeeznResourceInflater.getResourceIDByValue( this, "id", "gez_home_title_bt"));
		// 页码
		pageView = (TextView) findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "gez_report_page"));
		pageView.setOnClickListener(new pageListButtonListener());
		// 查询
		queryView = (TextView) findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "gez_report_query"));
		queryView.setOnClickListener(new searchPageButtonListener());
		// 提交
		submitView = (TextView) findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "gez_report_submit"));
		submitView.setOnClickListener(new submitButtonClick());
		// 状态标题
		titleName = (TextView) findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "gez_title_name"));
		titleName.setOnClickListener(new TopTitleName());
		dataView = (RelativeLayout) findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id","view_data"));
	
		menuLayout = (LinearLayout) findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "menu_layout"));
		menuLayout.setVisibility(View.GONE);
		dataLayout = (LinearLayout) findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "dataLayout"));

		// This activity is its own OnGestureListener. The detector is fed from dispatchTouchEvent
		// and onTouchEvent.
		detector = new GestureDetector(dirAG);
		//---------------------------------------------------------------
		//头像
		RelativeLayout meunHeadImg = (RelativeLayout) findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "meun_head_image"));
		IconFontUtil.getInstance().createVectorView(dirAG, meunHeadImg, 70, "gezico_m_APPyonghutouxiang", "");
		//首页图标
		RelativeLayout meunHomeImg = (RelativeLayout) findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "meun_home_img"));
		IconFontUtil.getInstance().createVectorView(dirAG, meunHomeImg, 25, "gezico_m_shouyenew", "#FFFFFF");
		//资源管理
		RelativeLayout meunResourceImg = (RelativeLayout) findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "meun_resource_manager_img"));
		IconFontUtil.getInstance().createVectorView(dirAG, meunResourceImg, 25, "gezico_m_APPziyuanguanli", "");
		//最近访问
		RelativeLayout meunvisitImg = (RelativeLayout) findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "meun_recent_visit_img"));
		IconFontUtil.getInstance().createVectorView(dirAG, meunvisitImg, 25, "gezico_m_zuijinbofang", "#FFFFFF");
		//离线查看
		RelativeLayout meunOfflineImg = (RelativeLayout) findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "meun_offline_img"));
		IconFontUtil.getInstance().createVectorView(dirAG, meunOfflineImg, 25, "gezico_m_APPlixianchakan", "");
		//更多设置
		RelativeLayout meunMoreImg = (RelativeLayout) findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "meun_more_img"));
		IconFontUtil.getInstance().createVectorView(dirAG, meunMoreImg, 25, "gezico_m_APPshezhi", "");
		//关于
		RelativeLayout meunAboutImg = (RelativeLayout) findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "meun_about_img"));
		IconFontUtil.getInstance().createVectorView(dirAG, meunAboutImg, 25, "gezico_m_APPguanyu", "");
		//修改密码
		RelativeLayout meunModiImg = (RelativeLayout) findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "meun_modifypassword_img"));
		IconFontUtil.getInstance().createVectorView(dirAG, meunModiImg, 25, "gezico_m_xiugai", "#FFFFFF");

		//用户名称
		TextView meunUserName = (TextView) findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id",
				"meun_userName"));
		meunUserName.setText(ReportProperty.getInstance().getUserName());
		//地址别名
		TextView meunAddressAlias = (TextView) findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id",
				"meun_address_alias"));
		meunAddressAlias.setText(addressAlias);
		//注销按钮
		findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "meun_logout")).setOnClickListener(new LogoutOnClickListener());
		//退出按钮
		findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "meun_exit")).setOnClickListener(new ExitOnClickListener());
		//首页按钮
		meunHomeLayout = (LinearLayout) findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id","meun_home"));
		meunHomeLayout.setOnClickListener(new HomeShowOnClickListener());

		//资源管理
		meunResManagerLayout = (LinearLayout) findViewById(GeeznResourceInflater.getResourceIDByValue(this,"id", "meun_resource_manager"));
		meunResManagerLayout.setOnClickListener(new ResourceManagerOnClickListener());
		//最近访问
		meunVisitLayout = (LinearLayout) findViewById(GeeznResourceInflater.getResourceIDByValue(this,"id", "meun_recent_visit"));
		meunVisitLayout.setOnClickListener(new VisitOnClickListener());
		//离线查看
		LinearLayout meunOfflineLookLayout = (LinearLayout) findViewById(GeeznResourceInflater.getResourceIDByValue(this,"id", "meun_offline"));
		meunOfflineLookLayout.setOnClickListener(new OfflineLookOnClickListener());
		//更多设置
		LinearLayout meunMoreSetLayout = (LinearLayout) findViewById(GeeznResourceInflater.getResourceIDByValue(this,"id", "meun_more"));
		meunMoreSetLayout.setOnClickListener(new MoreOnClickListener());
		
		findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "meun_about")).setOnClickListener(
				new AboutOnClickListener());
		findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "meun_modifypassword")).setOnClickListener(
				new ModifyPasswordOnClickListener());
		//空白处
		findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "root_meun_other")).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						showDataLayout();
					}
				});
		
		// The offline panel and auto-save switch are built only online. In other modes rl_offLine,
		// offlinepb, auto_save_btn and the offline buttons stay null.
		if(ReportProperty.getInstance().getNetState() == ReportProperty.NET_ONLINE){ //在线模式
			//离线查看加载与否
			meunOfflineLookLayout.setVisibility(View.VISIBLE);
			// 离线查看
			offLine_initUI();
			// 自动保存
			setAutoSave();
		}
		// The settings panel exists online and in inner-demo mode. autoLogin_initUI must run
		// first, because setAutoLogin draws into the auto_login_bt it creates.
		if((ReportProperty.getInstance().getNetState() == ReportProperty.NET_ONLINE)
				||(ReportProperty.getInstance().getNetState() == ReportProperty.NET_INNER_DEMO)){ //在线模式
			meunMoreSetLayout.setVisibility(View.VISIBLE);
			autoLogin_initUI();
			//自动登录
			setAutoLogin();
		}
		//=================关于=================================

		rl_about = (LinearLayout) inflater.inflate(GeeznResourceInflater.getResourceIDByValue(this, "layout","gez_about"), null);
		LinearLayout about_other =  (LinearLayout)rl_about.findViewById(GeeznResourceInflater.getResourceIDByValue(this,"id" ,"about_other"));
		about_other.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// The animation style is set before dismiss so the closing animation uses it.
				pw_About.setAnimationStyle(GeeznResourceInflater.getResourceIDByValue(dirAG, "anim", "off_line_up"));
				pw_About.dismiss();
			}
		});
		//版本号
		TextView version = (TextView) rl_about.findViewById(GeeznResourceInflater.getResourceIDByValue(this,"id" ,"version"));
		// The label is "V", the installed version name and "(Android)".
		version .setText("V"+ Config.getVerName(dirAG)+"(Android)");
		//版本号检测
		rl_about.findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "check_update")).setOnClickListener(new checkUpdateOnClickListener());
		//============修改密码==================================
		rl_modifypass  = (FrameLayout) inflater.inflate(GeeznResourceInflater.getResourceIDByValue(this, "layout","gez_modifypass"), null);
		// rl_modifypass is inflated once and reused. showModifyPanel wraps it in a new popup on
		// each click.
		initEventAndUIOfModifyPass(rl_modifypass);
		
	}
	private void initEventAndUIOfModifyPass(FrameLayout rl_modifypass2) {
		// Validation runs in order: any empty field, old equal to new, then the two new entries
		// differing. Each case shows a toast and stops, and only valid input starts the network
		// thread.
		final EditText oldPassEdit = (EditText)rl_modifypass2.findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "modifypass_oldpass"));
		final EditText newPassEdit = (EditText)rl_modifypass2.findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "modifypass_newpass"));
		final EditText newPass2Edit = (EditText)rl_modifypass2.findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "modifypass_newpass2"));
		Button button = (Button)rl_modifypass2.findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "modifypass_submit"));
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String oldPass = oldPassEdit.getText().toString();
				final String newPass = newPassEdit.getText().toString();
				final String newPass2 = newPass2Edit.getText().toString();
				if(TextUtils.isEmpty(oldPass)||TextUtils.isEmpty(newPass)||TextUtils.isEmpty(newPass2)){
					Toast.makeText(dirAG, "原密码或新密码不能为空", Toast.LENGTH_SHORT).show();
				}else if(oldPass.equals(newPass)){
					Toast.makeText(dirAG, "原密码或新密码一致，请重新输入", Toast.LENGTH_SHORT).show();
				}else if(!newPass.equals(newPass2)){
					Toast.makeText(dirAG, "新密码不一致", Toast.LENGTH_SHORT).show();
				}else{
					new Thread(){
						public void run() {
							// Every query value is Base64Util-encoded. The session id is appended
							// as a ";jsessionid=" path parameter before the query string.
							String url = new StringBuilder(String.valueOf(ReportProperty.getInstance().getHost()))
							.append("/RqMobileServlet").append(";jsessionid=")
							.append(ReportProperty.getInstance().getJsessionid())
							.append("?").append("action=").append(Base64Util.encode("modifyUserPassword"))
							.append("&userName=").append(Base64Util.encode(ReportProperty.getInstance().getUserName()))
							.append("&oldPassword=").append(Base64Util.encode(oldPass))
							.append("&newPassword=").append(Base64Util.encode(newPass)).toString();
							String message;
							try {
								String result = Client.getInstance().post(url);
								// An empty reply shows a fixed message. Otherwise the server's
								// "message" is shown whatever the status, and only "success"
								// stores the new password.
								if(TextUtils.isEmpty(result)){
									message="服务器返回结果为空";
								}else{
									JSONObject resultJson = new JSONObject(result);
									String status = resultJson.optString("status");
									if("success".equals(status)){
										// Runs on the worker thread and writes the preference and
										// ReportProperty before the toast appears.
										updatePassWord(newPass);
									}
									message = resultJson.optString("message");
								}
								final String s = message;
								// Toasts and popup dismissal must run on the main looper, because
								// this code runs on a worker thread. The 200ms delay only
								// postpones them.
								new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
									public void run() {
									Toast.makeText(dirAG, s, Toast.LENGTH_SHORT).show();
									pw_modifypass.dismiss();
									}
								}, 200);
							} catch (Exception e) {
								e.printStackTrace();
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									public void run() {
										Toast.makeText(dirAG, "修改密码失败", Toast.LENGTH_SHORT).show();
									}
								});
							}
						};
						
					}.start();
					
				}				
			}
		});
	}
	public void updatePassWord(String passwrod){
		// Stores the password under "PASSWORD" in the SETTING_INFOS preferences and also in
		// ReportProperty. commit writes synchronously and returns its result, which is ignored
		// here.
		SharedPreferences settings = getSharedPreferences(ReportProperty.SETTING_INFOS, 0);
		settings.edit().putString("PASSWORD", passwrod).commit();
		ReportProperty.getInstance().setUserPassword(passwrod);
	};
	//离线查看已下载数量
	private void initoffLinePPWViewVaule(){
		// Restores the saved offline selection from OfflineSelected.txt, a JSON with "time" and a
		// ";"-separated "resId". For example {"resId":"a;b"} adds two ids, and the selection
		// button then reports two chosen.
		String selectedStr = OffLineManager.offLine_readTxtFromSDCard(host,"OfflineSelected.txt");
		int seleNum = 0; 
		if(selectedStr!=null&&!"".equals(selectedStr)){
			try {
				JSONObject offLineSetInfo = new JSONObject(selectedStr);
				offlineStartDownloadButton.setText(offLineSetInfo.optString("time"));
				String resID = offLineSetInfo.optString("resId");
				if(!"".equals(resID)){
					String[] resIDS = resID.split(";");
					for(int i=0;i<resIDS.length;i++){
						// Ids are appended without clearing the list first. The only caller is
						// offLine_initUI, which runs once per activity.
						offlineSelectReports.add(resIDS[i]);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
			}
			// Counted after the try block, so a JSON error still counts whatever ids were added
			// before it. An empty or missing file leaves the count at 0.
			seleNum = offlineSelectReports.size();;

		}
		offlineDownloadItemButton.setText("已选"+seleNum);
		
	}
	//离线查看
	private void offLine_initUI() {
		// Builds the offline panel and its controls: the auto-save switch, selection, manual
		// download, clearing and the progress bar.
		rl_offLine = (LinearLayout) inflater.inflate(GeeznResourceInflater.getResourceIDByValue(this, "layout","gez_off_line"), null);
		auto_save_btn = (RelativeLayout) rl_offLine.findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "switch_but"));
		IconFontUtil.getInstance().createVectorView(this, auto_save_btn, 70, "gezico_m_kaiqianniu", "");
		auto_save_btn.setOnClickListener(new OnClickListener() {   //开启/关闭按钮
			public void  onClick(View v) {
				String node;
				int auto_save;
				SharedPreferences settings = getSharedPreferences(ReportProperty.SETTING_INFOS, 0);
				// auto_save is 1 for on and 0 for off, with 0 as the default. A click flips it,
				// redraws the icon and stores the new value in both the preferences and
				// ReportProperty.
				if (settings.getInt("auto_save", 0) == 1) {
					node = "gezico_m_guanbianniu";
					auto_save=0;
				}
				else {
					node = "gezico_m_kaiqianniu";
					auto_save=1;
				}
				
				IconFontUtil.getInstance().changeVectorView(dirAG,auto_save_btn, node, "");
				settings.edit().putInt("auto_save",auto_save).commit();
				ReportProperty.getInstance().setAutoSave((byte)auto_save);
			}		
		});
		//选择下载项
		offlineDownloadItemButton = (Button)rl_offLine.findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "setDownloadItemButton"));
		offlineDownloadItemButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selection tree is built once with the shared list and the directory JSON of
				// that moment. Later refreshes of resDirectoryJson are not handed to it.
				if(offlineResTree == null){
					offlineResTree = new OffLineStyleMoreTree(dirAG,offlineDownloadItemButton,offlineSelectReports,resDirectoryJson);
				}
				offlineResTree.showPPW();				
			}
		});
		//定时下载
		rl_offLine.findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "setTimeDownloadButton")).setVisibility(View.INVISIBLE);
		//手动下载
		offlineStartDownloadButton = (Button)rl_offLine.findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "setManuallyButton"));
		offlineStartDownloadButton.setOnClickListener(new OnClickListener() {		
			public void  onClick(View v) {
				// 获取下载离线数据的 ID
				hasDownloaded=0;//标记下载数量
				clearDownload=false;
				int valueSize = offlineSelectReports.size();
				if(valueSize>0){
					Toast.makeText(dirAG, "开始下载", Toast.LENGTH_SHORT).show();
					offlinepb.setVisibility(View.VISIBLE);
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							sendMsg(OFFLINENUMBER,"");//发送消息要下载多少数据
							Iterator<String> iterator = offlineSelectReports.iterator();
							// Cancellation is checked between reports. A report that is already
							// downloading finishes first.
							while(iterator.hasNext()&&clearDownload!=true){
								String id = iterator.next();
								offlineDownloder(id); //离线下载
								// Counts each id the loop visits, including ids that
								// offlineDownloder skips or fails on. The bar therefore always
								// reaches the selection size unless the run is cancelled.
								hasDownloaded++;//标记当前下载完成一个
								sendMsg(OFFLINEUPDATE,"");//更新当前下载进度
							}
							// The finish message is sent even after a cancel. The folder is
							// deleted only after it is sent.
							sendMsg(OFFLINEFINISH,"");//下载完成
							//取消下载,则立马删除已选
							if(clearDownload==true){
								clearReports();
							}
						}
					}){}.start();
					
				}
				
			}		
		});
		//清空本地
		rl_offLine.findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "clearLocalDataButton")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(dirAG);
				builder.setMessage("确认清空本地数据?").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Stops a running download loop at its next check and deletes the offline
						// folder right away. It also clears the finish-time label.
						clearDownload = true;
						clearReports();
						offlineStartDownloadButton.setText("");
						Toast.makeText(dirAG, "本地数据已清除", Toast.LENGTH_SHORT).show();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
				
			}
		});
		rl_offLine.findViewById(GeeznResourceInflater.getResourceIDByValue(this,"id" ,"other")).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The animation style is set before dismiss so the popup closes with it.
				pw_Off_Line.setAnimationStyle(GeeznResourceInflater.getResourceIDByValue(dirAG, "anim", "off_line_up"));
				pw_Off_Line.dismiss();
			}
		});
		//获取进度条对象进行控制
		offlinepb = (ProgressBar) rl_offLine.findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "offlinepb"));
		// Must run after offlineStartDownloadButton and offlineDownloadItemButton are found,
		// because it writes both labels.
		initoffLinePPWViewVaule();//初始化进度条的值

	}
	private void initParameter(String forwardMsg) {
		try{
			// Unpacks the login JSON into ReportProperty and fields. A JSONException is only
			// logged, leaving host and the other fields unset.
			JSONObject forwardJson = new JSONObject(forwardMsg);
			ReportProperty.getInstance().setUserName(forwardJson.optString("userName"));
			ReportProperty.getInstance().setUserPassword(forwardJson.optString("passWord"));
			host = forwardJson.optString("host");
			ReportProperty.getInstance().setHost(host);
			// addressAlias keeps the text after the first colon. For example "office:Main" gives
			// "Main", and a value without a colon leaves addressAlias null.
			String[] alias  = forwardJson.optString("addressAlias").split(":");
			menuBarConfigFile = forwardJson.optString("menuBarConfigFile");			
			menuBarCallbackClass =  forwardJson.optString("menuBarCallBack");
			if(alias.length>1){
			addressAlias = alias[1];
			}
			if(host.equals("http://localhost")){
				ReportProperty.HISTORYKEY = "localhost";
			}else{
				try{
					ReportProperty.HISTORYKEY = host.substring(host.indexOf("//")+2, host.indexOf("/", host.indexOf("//")+2)); 
				}catch(Exception e){
					ReportProperty.HISTORYKEY = host.substring(host.indexOf("//")+2);
				}
			}

		}catch(JSONException e){
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));				
		}
	}
	//修改密码
	private void showModifyPanel() {
		// A new popup wraps the same panel on each click. INPUT_METHOD_NEEDED with ADJUST_RESIZE
		// lets the soft keyboard resize it, and the background drawable lets outside touches
		// dismiss it on older platforms.
		pw_modifypass = new PopupWindow(rl_modifypass);
		pw_modifypass.setWidth(LayoutParams.MATCH_PARENT);
		pw_modifypass.setHeight(LayoutParams.WRAP_CONTENT);
		pw_modifypass.setFocusable(true);  //设置PopuWindow可获得焦点  
		pw_modifypass.setOutsideTouchable(true); //设置PopuWindow可点击屏幕其他地方消失
		pw_modifypass.setTouchable(true);
		pw_modifypass.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		pw_modifypass.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pw_modifypass.setBackgroundDrawable(new BitmapDrawable());
		pw_modifypass.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		
	};
	//检测新版本信息
	private void checkServerVersionThread(){
		// The network check runs off the main thread. A negative compareVersion result means the
		// installed version is older, and failure sends 3.
		new Thread(){
			@Override
			public void run() {
				if(getServerVerCode()){
					String vername = Config.getVerName(dirAG);
					//按版本号各段数字比较
					if(Config.compareVersion(vername, newVerName) < 0){
						handlerVersion.sendEmptyMessage(1);
					}else{
						handlerVersion.sendEmptyMessage(0);
					}
				}else{
					handlerVersion.sendEmptyMessage(3);
				}
			}
		}.start();
	}
	//新版本升级处理
	private void doNewVersionUpdate(){
		// Shows the current and the new version and offers to update. The next step relies on
		// newVerName, so it must follow a successful getServerVerCode.
		String verName = Config.getVerName(this);
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本:");
		sb.append(verName);
		sb.append(", 发现新版本:");
		sb.append(newVerName);
		sb.append(", 是否更新?");
		Dialog dialog = new AlertDialog.Builder(dirAG)
				.setTitle("软件更新")
				.setMessage(sb.toString())
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The APK save name is derived from newVerName before UpdateService
						// starts. Config.UPDATE_URL was stored next to it by getServerVerCode.
						Config.UPDATE_SAVENAME = "Geezn Mobile APP_"+newVerName+".apk";
						Intent updateIntent = new Intent(dirAG, UpdateService.class);
						startService(updateIntent);
					}
				})
				.setNegativeButton("暂不更新",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.cancel();
							}
				}).create();// 创建
		// 显示对话框
		dialog.show();
	}
	//检测版本更新
	private boolean getServerVerCode() {
		// Any exception from the fetch, the parse or a missing key resets UPDATE_URL and
		// newVerName to empty strings and returns false.
		boolean z;
		String versionResult;
		try{
			versionResult = Client.getInstance().getContent(Config.CHECK_URL);
			JSONObject jsonObject = new JSONObject(versionResult);
			newVerName = jsonObject.getString("versionName");
			Config.UPDATE_URL = jsonObject.getString("downloadUrl");
			z = true;
		}catch (Exception e) {
			Config.UPDATE_URL = "";
			newVerName = "";
			z = false;
		}
		return z;
	}
	private void showAboutPanel() {
		
		// Height is the screen minus the notification bar. A y offset of minus the container
		// height drops the popup from the container's top edge instead of its bottom.
		pw_About = new PopupWindow(rl_about);
		pw_About.setWidth(LayoutParams.MATCH_PARENT);
		pw_About.setHeight(ReportProperty.getInstance().getDeviceHeight(dirAG)
				-ReportProperty.getInstance().getDeviceNotificationBarHeight(this));
		pw_About.setFocusable(true);  //设置PopuWindow可获得焦点  
		pw_About.setOutsideTouchable(true); //设置PopuWindow可点击屏幕其他地方消失
		pw_About.setTouchable(true);
		pw_About.setBackgroundDrawable(new BitmapDrawable());
		pw_About.showAsDropDown(container,0,-container.getHeight());
	}
	
	//自动登陆
	private void setAutoLogin() {
		// auto_login defaults to 1. A stored 1 draws the gezico_m_guanbianniu icon and 0 draws
		// gezico_m_kaiqianniu, the same pairing the click handler in autoLogin_initUI uses after
		// it flips the value.
		SharedPreferences settings = getSharedPreferences(ReportProperty.SETTING_INFOS, 0); 
		int auto_login = settings.getInt("auto_login", 1);
		String node;
		if (auto_login == 1) {
			node = "gezico_m_guanbianniu";
		}
		else {
			node = "gezico_m_kaiqianniu";
		}		
		IconFontUtil.getInstance().changeVectorView(this, auto_login_bt, node, "");
		
	}
	//自动登录UI
	private void autoLogin_initUI() {
		// The panel's blank area closes the settings popup. The switch stores 0 or 1 under
		// "auto_login" on each click.
		rl_install = (LinearLayout) inflater.inflate(GeeznResourceInflater.getResourceIDByValue(this, "layout","gez_install"), null);
		LinearLayout auto_login_other =  (LinearLayout)rl_install.findViewById(GeeznResourceInflater.getResourceIDByValue(this,"id" ,"auto_login_other"));
		auto_login_other.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				pw_setUp.dismiss();
			}
		});
		auto_login_bt = (RelativeLayout) rl_install.findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "auto_login"));
		// This initial icon is replaced at once by setAutoLogin, which draws the stored state.
		IconFontUtil.getInstance().createVectorView(this, auto_login_bt, 70, "gezico_m_kaiqianniu", "#25549B");
		auto_login_bt.setOnClickListener(new OnClickListener() {		
			public void onClick(View v) {
				String node;
				int auto_login;
				SharedPreferences settings = getSharedPreferences(ReportProperty.SETTING_INFOS, 0);
				if (settings.getInt("auto_login", 1) == 1) {
					node = "gezico_m_kaiqianniu";
					auto_login=0;
				}
				else {
					node = "gezico_m_guanbianniu";
					auto_login=1;
				}
				IconFontUtil.getInstance().changeVectorView(dirAG,auto_login_bt, node, "");
				settings.edit().putInt("auto_login",auto_login).commit();		
			}		
		});
	}

	//离线下载快照
	private void offlineDownloder(String resID){
		// Downloads one report for offline use. Without storage access, or for an id that resolves
		// outside the offline folder, it returns silently. Other failures are logged, so the
		// caller's loop moves on to the next id.
		boolean canAccess = ReportProperty.getInstance().canAccessSDCard();   //判断有没有权限访问SD
		if(!canAccess){
			return;
		}
		// An id such as "../x" makes isInOfflineDir fail, so nothing is written outside the host's
		// offline folder.
		if(resID == null || !isInOfflineDir(resID+".txt")){
			return;
		}
		// The type comes from dirMap, falls back to the normal report type when no entry matches,
		// and is sent as the resType parameter.
		byte reportsType = getReportType(resID);
		String downUrl = new StringBuilder(String.valueOf(host)).append("/RqMobileServlet")
		.append(";jsessionid=").append(ReportProperty.getInstance().getJsessionid())
		.append("?action=R0VUUkVQT1JUREFUQQ,,")
		.append("&resid=").append(Base64Util.encode(resID))
		.append("&resType=").append(reportsType).toString();					
		try{	
			//第一页
			String reportInfo = Client.getInstance().post(downUrl);
			JSONObject reportInfoObj = new JSONObject(reportInfo);
			GeeznLog.setLogLevel(reportInfoObj.optString("logLevel"));
			int isQuery = reportInfoObj.optInt("islml");
			// An "islml" of 1 marks a query report. Its first response is saved as
			// resID_query.txt, then the default query result and its pages are fetched.
			if(1==isQuery){							
				OffLineManager.offLine_writeTxt2SDCard(reportInfo,resID+"_query.txt",host);
				saveQueryReportInfo(reportInfoObj.getString("result"),reportInfoObj.optString("dataSets"),downUrl,resID,1);
			}else{					    				    					
				// Only normal reports read their page count from result.rs.pAN. Other types keep
				// 1, so saveReportWithPage(…, 2, 1) fetches nothing more.
				int pAN =1;
				if(reportsType == ReportProperty.V5_REPORT_NORMAL){  //普通报表
					pAN = Integer.parseInt(reportInfoObj.getJSONObject("result").getJSONObject("rs").getString("pAN"));
				}
				OffLineManager.offLine_writeTxt2SDCard(reportInfo,resID+".txt",host);				
				//------------fc图片保存----------------------------------------------
				saveOffLineImageAndFc(reportInfo);
				//------------其他页保存------------------------------
				saveReportWithPage(downUrl,resID,2,pAN);
			}
		}catch(Exception e){
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
		}			
	}
	//判断文件是否位于离线目录内
	private boolean isInOfflineDir(String fileName) {
		// Compares canonical paths, so ".." segments and symlinks are resolved first. For example,
		// base /s/off with "r.txt" gives /s/off/r.txt and passes, while "../r.txt" gives /s/r.txt
		// and fails. The appended separator also rejects the base itself and sibling names like
		// /s/offX.
		try {
			File base = new File(OffLineManager.offLine_calcTxtDir(host)).getCanonicalFile();
			File target = new File(base, fileName).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	//下载分页数据
	private void saveReportWithPage(String url,String resID,int from,int to,int hashCode) throws Exception{
		String reportInfo;
		for(int i=from;i<=to;i++){
			reportInfo = Client.getInstance().post(url+"&gzn_page="+i);
			OffLineManager.offLine_writeTxt2SDCard(reportInfo,resID+"_"+hashCode+"_"+i+".txt",host);
			saveOffLineImageAndFc(reportInfo);
		}
	}
	private void saveReportWithPage(String url,String resID,int from,int to) throws Exception{
		String reportInfo;
		// Same paging without a hash in the name. For example, from 2 to 4 writes resID_2.txt,
		// resID_3.txt and resID_4.txt.
		for(int i=from;i<=to;i++){
			reportInfo = Client.getInstance().post(url+"&gzn_page="+i);
			OffLineManager.offLine_writeTxt2SDCard(reportInfo,resID+"_"+i+".txt",host);
			saveOffLineImageAndFc(reportInfo);
		}
	}
	//解析并下载图片和fc图表数据
	private void saveOffLineImageAndFc(String data) {
		//图片保存
		Pattern  regex =  Pattern.compile("http.*?\\.(JPEG|PNG|GIF)",Pattern.MULTILINE|Pattern.CASE_INSENSITIVE);
		Matcher mat = regex.matcher(data);
		while(mat.find()){
			for(int i = 0; i < mat.groupCount(); i++) {//取值方式随正则表达式而定
				OffLineManager.offLine_saveImage(OffLineManager.offLine_loadImageFromUrl(mat.group(i)),mat.group(i),host);									
			}
		}
		//fc图表数据保存
		Pattern p = Pattern.compile("\"fcURL\":\"[^\"]*[+]\\w+.swf");
		Matcher m = p.matcher(data); 
		while(m.find()){
			String swf = m.group();
			swf = swf.substring(swf.lastIndexOf("+")+1);
			OffLineManager.offLine_downloadFcData(this,host,swf);
		}
	}
	private void saveQueryReportInfo(String queryPanelInfo,String dataSets,String url,String resID,int from) throws Exception{
		QueryXmlReader qxr =new QueryXmlReader();
		// Turns the query panel definition and data sets into the default query JSON. Its hashCode
		// keys the saved file names, so different default queries do not overwrite each other.
		String queryJson = qxr.getQueryInfo(queryPanelInfo, dataSets);					
		//查询结束后的报表显示
		String s = url+"&isFromArg=dHJ1ZQ,,"
		+"&qryType=commonJson"+"&qryJson="+Base64Util.encode(queryJson);
		String reportInfo = Client.getInstance().post(s);
		OffLineManager.offLine_writeTxt2SDCard(reportInfo,resID+"_"+queryJson.hashCode()+"_1.txt",host);
		saveOffLineImageAndFc(reportInfo);
		JSONObject object = new JSONObject(reportInfo);
		int pAN = 1;
		// Any failure to read result.rs.pAN keeps one page, so only the first page file is
		// written.
		try{
			pAN = Integer.parseInt(object.getJSONObject("result").getJSONObject("rs").getString("pAN"));
		}catch(Exception e){}
		saveReportWithPage(s,resID,2,pAN,queryJson.hashCode());
	}

	private byte getReportType(String reportId){
		// Scans every dirMap entry, and the last entry whose resid matches sets the type. With no
		// match the normal report type is returned.
		byte reportType = ReportProperty.V5_REPORT_NORMAL;
		Set<Map.Entry<String,ReportDir>> set = dirMap.entrySet();
		Iterator<Map.Entry<String,ReportDir>> it = set.iterator();
		while(it.hasNext()){
			Map.Entry<String, ReportDir> entry =it.next();
			ReportDir rd = entry.getValue();
			if(rd.getResid().equals(reportId)){
				reportType = Byte.valueOf(rd.getRestype());
			}
		}
		return reportType;
	}
	//清理所有的报表
	private Boolean clearReports(){
		// Deletes the folder that offLine_calcTxtDir gives for the host. The Boolean result is not
		// used by either caller.
		String dir = OffLineManager.offLine_calcTxtDir(host);
		return OffLineManager.offLine_deleteDir(new File(dir));
	};
	public void sendMsg(int key, String title){
		// Obtains the message from handler, so it is delivered on the main thread. handler reads
		// only "key", not "title".
		Message msg = handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putInt("key", key);
		bundle.putString("title", title);
		msg.setData(bundle);
		msg.sendToTarget();
	}
	//获取选中目录的id
	private void saveofflineDownReportIDs(){
		// Joins the ids with ";" and drops the trailing separator. For example [a, b] becomes
		// "a;b", and an empty selection writes "". initoffLinePPWViewVaule reads the same format
		// back.
		String res = "";
		for(int i=0;i<offlineSelectReports.size();i++){
			res +=offlineSelectReports.get(i)+";";
		}
		if(!"".equals(res)) res = res.substring(0,res.length()-1);
		OffLineManager.offLine_writeTxt2SDCard("{\"resId\":\""+res+"\",\"time\":\""+offlineStartDownloadButton.getText().toString()+"\"}", "OfflineSelected.txt", host);
	}
	//自动保存
	private void setAutoSave() {
		// auto_save defaults to 0. The stored value is pushed into ReportProperty at startup so
		// report screens see it before the switch is ever touched.
		SharedPreferences settings = getSharedPreferences(ReportProperty.SETTING_INFOS, 0); 
		int auto_save = settings.getInt("auto_save", 0);
		String node;
		if (auto_save == 1){
			node = "gezico_m_kaiqianniu";
		}else {
			node = "gezico_m_guanbianniu";
		}		
		IconFontUtil.getInstance().changeVectorView(this, auto_save_btn, node, "");
		ReportProperty.getInstance().setAutoSave((byte)auto_save);
		
	}
	private void showSetUpPanel() {
		// Same popup setup as the about panel, sized to the screen below the notification bar and
		// aligned to the container's top.
		pw_setUp = new PopupWindow(rl_install);
		pw_setUp.setWidth(LayoutParams.MATCH_PARENT);
		pw_setUp.setHeight(ReportProperty.getInstance().getDeviceHeight(dirAG)
				-ReportProperty.getInstance().getDeviceNotificationBarHeight(this));
		pw_setUp.setFocusable(true);  //设置PopuWindow可获得焦点  
		pw_setUp.setOutsideTouchable(true); //设置PopuWindow可点击屏幕其他地方消失
		pw_setUp.setTouchable(true);
		pw_setUp.setBackgroundDrawable(new BitmapDrawable());
		pw_setUp.showAsDropDown(container,0,-container.getHeight());
	}
	//离线查看
	private void showOffLinePanel() {
		pw_Off_Line = new PopupWindow(rl_offLine);
		pw_Off_Line.setWidth(LayoutParams.MATCH_PARENT);
		pw_Off_Line.setHeight(ReportProperty.getInstance().getDeviceHeight(dirAG)
				-ReportProperty.getInstance().getDeviceNotificationBarHeight(this));
		pw_Off_Line.setFocusable(true);  //设置PopuWindow可获得焦点  
		pw_Off_Line.setOutsideTouchable(true); //设置PopuWindow可点击屏幕其他地方消失
		pw_Off_Line.setTouchable(true);
		pw_Off_Line.setAnimationStyle(GeeznResourceInflater.getResourceIDByValue(this, "anim", "off_line_up"));
		pw_Off_Line.setBackgroundDrawable(new BitmapDrawable());
		pw_Off_Line.showAsDropDown(container,0,-container.getHeight());
		
	}
	//资源管理界面
	private void showResourceDirPanel() {
		// Switches the chrome to resource-manager mode and hides the side menu. It then asks the
		// directory screen, through its handler, to show the cached tree with what REPORT_LINK.
		directorySwitch.setVisibility(View.VISIBLE);
		homeTitleBt.setVisibility(View.GONE);
		meunResManagerLayout.setVisibility(View.GONE);
		if(isHomeReport) { meunHomeLayout.setVisibility(View.VISIBLE); }
		meunVisitLayout.setVisibility(View.VISIBLE);
		menuLayout.setVisibility(View.GONE);
		dataLayout.bringToFront();
		if(dirHandler == null){
			dirHandler = DirectoryUtil.getInstance().getDirHandler() ;
		}	
		
		Message msg = new Message();
		msg.what = REPORT_LINK;
		msg.obj = resDirectoryJson;
		dirHandler.sendMessage(msg);
	}
	//最近访问界面
	private void showVisitPanel() {
		// Switches the chrome to recent-visit mode. The directory screen gets REPORT_ONLOAD with
		// no object.
		directorySwitch.setVisibility(View.VISIBLE);
		homeTitleBt.setVisibility(View.GONE);
		meunVisitLayout.setVisibility(View.GONE);
		if(isHomeReport) { meunHomeLayout.setVisibility(View.VISIBLE); }
		meunResManagerLayout.setVisibility(View.VISIBLE);
		dataLayout.bringToFront();
		menuLayout.setVisibility(View.GONE);
		if(dirHandler == null){
			dirHandler = DirectoryUtil.getInstance().getDirHandler() ;
		}	
		Message msg = new Message();
		msg.what = REPORT_ONLOAD;
		dirHandler.sendMessage(msg);
	}
	//注销
	private void logOut() {
		// When the customer config's isLogoutTip is true the activity finishes without asking.
		// Otherwise a dialog confirms first.
		if(cc!=null && cc.isLogoutTip()){
			finish();			
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("是否注销?");
			builder.setPositiveButton("注销",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences settings = getSharedPreferences(ReportProperty.SETTING_INFOS, 0);
					// Confirming resets auto_login to 1, its default, and clears the shared path
					// lists and isHomeReport so the next session starts at the root.
					settings.edit().putInt("auto_login", 1).commit();
					finish();
					directoryPathList.clear();
					directoryNameList.clear();
					isHomeReport = false;
					finish();
					dialog.dismiss();			
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();						
				}
			});
			builder.create().show();		
		}				
	}
	
	// -------------------目录详细------------------------------------------------
	
	//显示上级目录
	private void upOneLevel() {
		// Pops one level from both path lists, so they must not be empty; the callers check this
		// first. Reaching the root restores the menu icon and root title, and the directory screen
		// is then sent REPORT_LAND.
		if(dirHandler == null){
			dirHandler = DirectoryUtil.getInstance().getDirHandler() ;
		}	
		//移除下一级目录路径集合中上一级节点
		directoryNameList.remove(directoryNameList.size()-1);
		directoryPathList.remove(directoryPathList.size()-1);
		if ( directoryPathList.size() < 1 ) { 
			//移除路径集合中所有节点
			directoryMenu.removeAllViews();
			IconFontUtil.getInstance().createVectorView(dirAG, directoryMenu, 22, "gezico_m_gengduoziyuan","#FFFFFF");
			titleName.setText("资源中心");
		} else { 			//设置选中目录的标题
			titleName.setText(directoryNameList.get(directoryNameList.size() - 1)); 
		} 
		Message msg = new Message();
		msg.what = REPORT_LAND;
		dirHandler.sendMessage(msg);
	}
	//--------------显示下一级目录窗口---------------------------------------------------
	private void nextDirectoryMenu(){		
		// A new popup is shown below the title bar on each call. On dismiss the title background
		// returns to the config colour, or to 0xFF0A589A when no colour is set; TopTitleName
		// highlights it first.
		menuPW = new PopupWindow(rl_meun);
		menuPW.setWidth(LayoutParams.MATCH_PARENT);
		menuPW.setHeight(LayoutParams.MATCH_PARENT);
		menuPW.setFocusable(true);  //设置PopuWindow可获得焦点  
		menuPW.setOutsideTouchable(true); //设置PopuWindow可点击屏幕其他地方消失
		menuPW.setTouchable(true);
		menuPW.setAnimationStyle(GeeznResourceInflater.getResourceIDByValue(this, "anim", "off_line_up"));
		menuPW.setBackgroundDrawable(new BitmapDrawable());
		menuPW.showAsDropDown(topTitle,0,0);
		menuPW.setOnDismissListener(new PopupWindow.OnDismissListener(){
			@Override
			public void onDismiss() {
				String backColor = "";
				if(cc != null && cc.isConfigExists()){
					backColor = cc.getBackgroundColor();
				}
				if("".equals(backColor)){
					titleName.setBackgroundColor(0xFF0A589A);
				}else{
					// Color.parseColor throws IllegalArgumentException for text it cannot parse.
					titleName.setBackgroundColor(Color.parseColor(backColor));
				}
			}
		});
	}
	//资源路径信息对应的菜单
	private void initMeunUI(){
		// Built once, on the first title click. It draws the menu icons and seeds the path bar
		// from the labels already in directoryNameList, and GroupHandler appends later ones.
		rl_meun = (LinearLayout) inflater.inflate(GeeznResourceInflater.getResourceIDByValue(this, "layout", "gez_next_meun"), null);
		
		RelativeLayout nextMeunResManager = (RelativeLayout) rl_meun.findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "next_meun_res_manager_img"));
		IconFontUtil.getInstance().createVectorView(dirAG, nextMeunResManager, 25, "gezico_m_APPziyuanguanli", "");
		
		RelativeLayout nextMeunHomeImg = (RelativeLayout) rl_meun.findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "next_meun_home_img"));
		IconFontUtil.getInstance().createVectorView(dirAG, nextMeunHomeImg, 25, "gezico_m_shouyenew", "#FFFFFF");
		
		RelativeLayout nextMeunVisit = (RelativeLayout) rl_meun.findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "next_meun_visit_img"));
		IconFontUtil.getInstance().createVectorView(dirAG, nextMeunVisit, 25, "gezico_m_zuijinbofang", "#FFFFFF");

		//首页
		rl_meun.findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "next_meun_home")).setOnClickListener(new nextMeunHomeOnClick());
		//最近访问
		LinearLayout nextMeunVisitLayout = (LinearLayout) rl_meun.findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "next_meun_visit"));
		nextMeunVisitLayout.setOnClickListener(new nextMeunVisitOnClick());
		//菜单移除
		if(cc != null && cc.isConfigExists()){
			// Customer config removes menu items. When "next_meun_home" is among them, the visit
			// item loses its padding.
			cc.commonRemove(rl_meun);
			List<String> removeItems = cc.getRemoveMenuBarItems();
			Iterator<String> iter = removeItems.iterator();
			while (iter.hasNext()){
				String item =  iter.next().toString();
				if("next_meun_home".equals(item)){
					nextMeunVisitLayout.setPadding(0, 0, 0, 0);
					nextMeunVisitLayout.invalidate();
				}			
			}			
		}

		// The root label shares BackNamePathOnClick with the path labels, and its displayed text
		// decides which branch that handler takes.
		rl_meun.findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "next_path_root")).setOnClickListener(new BackNamePathOnClick());
		
		next_meun_path = (LinearLayout) rl_meun.findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "next_meun_path"));
		//添加所有路径信息
		for(int i=0;i<directoryNameList.size();i++){
			addResourceManagerPath(directoryNameList.get(i));
		}
		//其他（空白处）
		rl_meun.findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "next_meun_other")).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						//隐藏菜单的下拉框
						menuPW.dismiss();
					}
				});
	}
	//添加资源路径路径
	private void addResourceManagerPath(String name) {
		// Each label shows ">" before the name, and BackNamePathOnClick strips that prefix before
		// comparing. Labels are appended at the end of next_meun_path.
		TextView pathName = new TextView(dirAG);
		pathName.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		pathName.setText(">"+name);
		pathName.setTextSize(18);
		pathName.setTextColor(Color.WHITE);
		pathName.setSingleLine(true);
		pathName.setOnClickListener(new BackNamePathOnClick());
		next_meun_path.addView(pathName);
	}

	private void showMeunLayout() {
		// Does not change isShowMeun, so every caller sets it to true alongside this call.
		menuLayout.setVisibility(View.VISIBLE);
		menuLayout.setAnimation(AnimationUtils.loadAnimation(this, GeeznResourceInflater.getResourceIDByValue(this, "anim", "push_pop_right_in"))); 
		menuLayout.bringToFront();
	}

	private void showDataLayout() {
		// Toggles isShowMeun instead of clearing it. The menu is brought to the front so its exit
		// animation draws over the data, and it is hidden only when the animation ends.
		isShowMeun = !isShowMeun;
		Animation loadAnimation = AnimationUtils.loadAnimation(this, GeeznResourceInflater.getResourceIDByValue(this, "anim", "push_pop_left_in"));
		menuLayout.setAnimation(loadAnimation);
		loadAnimation.setAnimationListener(new  AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				dataLayout.bringToFront();
				menuLayout.setVisibility(View.GONE);
			}
		});
		menuLayout.bringToFront();
	}

	/**
	 * Fetches the directory off the main thread according to net state. Online it posts to the
	 * servlet, or reads a file in debug mode, and caches the result as mobiledir.txt. Inner-demo
	 * reads an asset, and offline reads the cached copy.
	 */
	private void gez_directoryThread(final String flag){
		new Thread(){
			@Override
			public void run() {
				String directory_result = null;
				byte netState = ReportProperty.getInstance().getNetState();
				if(netState == ReportProperty.NET_ONLINE){
					String directory_url = new StringBuilder(String.valueOf(host)).append("/RqMobileServlet")
	                         .append(";jsessionid=").append(ReportProperty.getInstance().getJsessionid())
	                         .append("?").append("action=").append(Base64Util.encode("gez_directory"))
	                         .append("&username=").append(Base64Util.encode(ReportProperty.getInstance().getUserName())).toString();
					try {
						if(ReportProperty.isDebug){
							directory_result = OffLineManager.offLine_readTxtFromSDCard(ReportProperty.getInstance().getHost(), "v4ArgModeTreeData.txt");
						}else{
							directory_result = Client.getInstance().post(directory_url);
						}

						OffLineManager.offLine_writeTxt2SDCard(directory_result,"mobiledir.txt",host);
					} catch (Exception e) {
						Message msg = new Message();
						msg.obj = e.getLocalizedMessage() == null ? "" : e.getLocalizedMessage();
						errorHandler.sendMessage(msg);
						return;
					}
				}else if(netState == ReportProperty.NET_INNER_DEMO){
					String dirPath = "jsonDatas/mobiledir.txt";
					directory_result = FileOperator.readFile(dirAG, dirPath);
				}else if(netState == ReportProperty.NET_OFFLINE){
					getOfflineRes(host);
					directory_result = OffLineManager.offLine_readTxtFromSDCard(host, "mobiledir.txt");
				}
						
				Message directory_msg = new Message();
				directory_msg.what = NEXT_LEVEL;
		         // "onload" maps to arg1 0 and "refresh" maps to arg1 1, the NEXT_LEVEL branch.
		         // Any other flag leaves arg1 at 0.
		         if("onload".equals(flag)){
		        	 directory_msg.arg1 = 0;
		         }else if("refresh".equals(flag)){
		        	 directory_msg.arg1 = 1;
		         }
						
				directory_msg.obj = directory_result;
				gez_directoryHandler.sendMessage(directory_msg);
				
			}
		}.start();
	
	}
	private void getOfflineRes(String host){
		// Cleared first, so a call in any mode other than offline leaves the list empty.
		allOffLineRes.clear();
		if(ReportProperty.getInstance().getNetState() == ReportProperty.NET_OFFLINE){
			String dir = getOfflineDir(host);
			if(dir!= null){
				File dirFile = new File(dir);
				if(dirFile != null && dirFile.exists()){
					String[] files = dirFile.list();
					if(files != null && files.length != 0){
						for(int i=0;i<files.length;i++){
							allOffLineRes.add(files[i]);
						}
					}
				}
			}
		}
	}
	private String getOfflineDir(String host) {
		String rlt;
		String dir = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		String temp = host.substring(host.indexOf("http://") + 7).replaceAll(
				":", "_").replaceAll("/", "_");
		rlt = new StringBuilder(dir).append("/gezOffLine/offLine/").append(temp)
				.toString();
		File f = new File(rlt);
		if (f == null || !f.exists())
			rlt = null;
		return rlt;
	}
	private void launchActivity(String id,Class<?> activityClass,String info){
		// The old page is removed before the new window's decor view is added.
		// FLAG_ACTIVITY_SINGLE_TOP with the same id lets LocalActivityManager reuse a running
		// activity of that class. The wait panel is removed last.
		dataView.removeAllViews();//首先清除显示列表的页面
		Intent intent = new Intent(this,activityClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("forwardMsg",info);
		Window window = getLocalActivityManager().startActivity(id, intent);
		View view = window.getDecorView();
		dataView.addView(view);
		container.removeView(waitPanel);
	}

	@Override
	//接受滑动事件.
	public boolean onTouchEvent(MotionEvent event) {
		// Gets only touches that no child view consumed. dispatchTouchEvent already feeds the
		// detector, so the detector can see the same event twice.
		return detector.onTouchEvent(event);
	}
  //在手势识别器识别手势之前把滑动事件交给手势识别器处理
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
		// Feeds every touch to the detector before normal dispatch, so flings over embedded report
		// views still open or close the side menu.
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
	 /**
	   * 使用回退重写按键function.
	   */
	 @Override
	// 接受回退的事件.
	 public boolean dispatchKeyEvent(KeyEvent event) {
		 
		boolean rlt = false;
		// Back is handled in priority order: close the side menu, step back in the home report's
		// history, go up one directory, finish when config asks, warn on the first press, and exit
		// on a second press within two seconds.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			// 如果参数面板存在,则隐藏参数面板,不执行其他操作
			if(isShowMeun){ //是否显示参数面板
				showDataLayout();
			}else if(homeTitleBt.getVisibility() == View.VISIBLE 
					&& ReportProperty.getInstance().getHomeHistories().size() > 1){ //首页报表回退
				ReportViewManager homeViewManager = DirectoryUtil.getInstance().getHomeViewManager();
				// When the home view manager reports that it could not go back, the method returns
				// false and the key is not consumed.
				if(homeViewManager != null && !homeViewManager.back()){
					return rlt;
				}
			}else if(!DirectoryActivity.isVisit
					&&directoryPathList.size() != 0
					&& homeTitleBt.getVisibility() == View.GONE){ //当前路径不是根目录,上一级
				if(next_meun_path != null){
					next_meun_path.removeViewAt(next_meun_path.getChildCount()-1 );
				}	
				upOneLevel();
			}else if(cc!=null && cc.isConfigExists() && cc.isLogoutTip()){
				finish();						
			}else if(!isExit){
				isExit = true;
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				if(!hasTask){
					// The shared task is used only until it has run once. Later windows use a new
					// TimerTask, because a TimerTask cannot be scheduled twice.
					tExit.schedule(task, 2000);
				}else{
					tExit.schedule(new TimerTask() {
						@Override
						public void run() {
							isExit = false;
						}
					}, 2000);
				}
			}else{
				ExitApplication.getInstance().exit(dirAG, true);
			}
			rlt = true;
		}else if(event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN){
			// The menu key always opens the side menu and consumes the key.
			isShowMeun = true;
			showMeunLayout();
			rlt = true;
		}else{
			rlt = super.dispatchKeyEvent(event);
		}
		return rlt ;
	}
	public boolean onDown(MotionEvent arg0) {
		return false;
	}
	//(手势滑动,当用户手指离开屏幕时连续两个或多个的ACTION_MOVE,这个函数依赖于手指滑动的速度)

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean rlt = false;
		//首页报表时不显示手势
		if(directoryNameList.size() == 0 || homeTitleBt.getVisibility()==View.VISIBLE){
			if(e1.getX()-e2.getX()<-ReportProperty.getInstance().getDeviceWidth(dirAG)/10&&!isShowMeun){
				isShowMeun = !isShowMeun;
				showMeunLayout();  //显示主参数面板
				rlt=true;
			}else if(e1.getX()-e2.getX()>ReportProperty.getInstance().getDeviceWidth(dirAG)/10&&isShowMeun){
				showDataLayout();
				rlt=true;
			}else{
				return rlt;
			}
		}
		// Below the root level every fling is reported as handled without doing anything.
		return true;
	}
	//(手势按下,用户长久不松开处理格式)
	public void onLongPress(MotionEvent arg0) {
	}
	//(手势滑动,在手指滚动时触发)
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	public void onShowPress(MotionEvent arg0) {
	}

	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Forces portrait whenever the embedded activity is the directory screen. Report
		// activities keep the orientation they request.
		super.onConfigurationChanged(newConfig);
		//针对电子表单设置横竖屏.
		Activity currActivity = getLocalActivityManager().getCurrentActivity();
		if(currActivity instanceof DirectoryActivity){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}			
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 with RESULT_OK clears the path and returns to the home report when one
		// exists, or else to the root directory. Any other result is ignored.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				//回到主目录
				//清空标题栏栏按钮
				directoryMenu.removeAllViews();
				IconFontUtil.getInstance().createVectorView(dirAG, directoryMenu, 22, "gezico_m_APPziyuanzhongxin", "");
				directoryNameList.clear();
				directoryPathList.clear();
				if(isHomeReport){
					if(ReportProperty.getInstance().getGlobalReportShowMode()
							||(!ReportProperty.getInstance().getGlobalReportShowMode()&&homeReportUseAppview)){
						launchActivity("homeReport", WebViewReportActivity.class, "");
					}else{
						launchActivity("homeReport", ReportActivity.class, "");
					}
					titleName.setText(reportName);
					directorySwitch.setVisibility(View.GONE);
					homeTitleBt.setVisibility(View.VISIBLE);
					meunHomeLayout.setVisibility(View.GONE);
					meunResManagerLayout.setVisibility(View.VISIBLE);
					meunVisitLayout.setVisibility(View.VISIBLE);
					menuLayout.setVisibility(View.GONE);
					dataLayout.bringToFront();
				}else{					
					launchActivity("dirctory", DirectoryActivity.class, "");
					titleName.setText("资源中心");
					meunHomeLayout.setVisibility(View.GONE);
					meunResManagerLayout.setVisibility(View.GONE);
					meunVisitLayout.setVisibility(View.VISIBLE);
					if(dirHandler == null){
						dirHandler = DirectoryUtil.getInstance().getDirHandler() ;
					}	
					Message dirmsg = new Message();
					dirmsg.what = REPORT_LINK;
					dirmsg.obj = resDirectoryJson;
					dirHandler.sendMessage(dirmsg);
				}

			}
			break;
		}
	}
	
	public void configMenuBar(String filename){
		// The config object is created only once. getIdentifier returns 0 when the raw resource
		// does not exist, and cc.init still receives that 0.
		if(cc==null){
			int resourceCustomerConfigId = getResources().getIdentifier(filename, "raw", getPackageName());
			GeeznLog.log(GeeznLog.DEBUG, "工具定制初始化,定制文件:"+filename +"--"+getPackageName()+"--"+resourceCustomerConfigId);
			cc = new CustomerConfigs();
			cc.init(this, resourceCustomerConfigId);
		}
		if(cc.isConfigExists()){
			replaceItemsWithConfig();
		}		
	}
	
	private void replaceItemsWithConfig(){
		// Applies customer replacements and removals to the root view and the inflated panels.
		// rl_meun may still be null at this point, and custom items are added to the title bar.
		if(cc != null && cc.isConfigExists()){
			cc.commonReplace(null);
			cc.commonReplace(rl_about);
			cc.commonReplace(rl_offLine);
			cc.commonRemove(null);
			cc.commonRemove(rl_meun);
			cc.commonAddItems(GeeznResourceInflater.getResourceIDByValue(this, "id", "gez_top_title"),menuBarCallbackClass);
			try{
				String backColor = cc.getBackgroundColor();
				if(!(backColor == null || "".equals(backColor))){
					RelativeLayout menuBar = (RelativeLayout)findViewById(GeeznResourceInflater.getResourceIDByValue(this, "id", "gez_top_title"));
					ReportProperty rp = ReportProperty.getInstance();
					// The bar is resized to device width by top bar height before it is coloured.
					// A bad colour string is caught and logged.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(rp.getDeviceWidth(this), rp.getTopBarHeight(this));
					menuBar.setLayoutParams(lp);
					menuBar.setBackgroundColor(Color.parseColor(backColor));
				}
			}catch(Exception e){
				Log.d(TAG, "设置自定义背景色异常");
			}
		}		
	}

	//---------------------------监听器------------------------------ 
	class AboutOnClickListener implements OnClickListener{

		@Override
		public void onClick(View arg0) {
			showAboutPanel();			
		}
	}
	class BackNamePathOnClick implements OnClickListener{

		@Override
		public void onClick(View arg0) {
			// Relaunches the directory screen with the cached tree, then reduces the path to the
			// clicked level. Names are matched after the ">" prefix is stripped.
			launchActivity("dirctory", DirectoryActivity.class, resDirectoryJson.toString());
			TextView tempView = (TextView) arg0;
			String namePath = tempView.getText().toString();
			//隐藏下级目录面板
			menuPW.dismiss();
			showResourceDirPanel();
			if(namePath.startsWith(">")){
				namePath = namePath.substring(1);
			}
			titleName.setText(namePath);
			try {
				//处理资源路径路径信息
				if ("资源中心".equals(namePath)) {
					//清空记录被点击报表目录信息的集合
					directoryNameList.clear(); 
					directoryPathList.clear();
					
					for(int i=next_meun_path.getChildCount()-1;i>=1;i--){
						next_meun_path.removeViewAt(i);
					}
				} else {
					int size = directoryNameList.size();
					for (int i = 0; i < size; i++) {
						if (namePath.equals(directoryNameList.get(i))) {
							//删除被点击报表之后的报表目录信息
							for (int j = 1; j < (size - i); j++) {
								directoryNameList.remove(directoryNameList.size() - 1);
								directoryPathList.remove(directoryPathList.size()-1);
								next_meun_path.removeViewAt(next_meun_path.getChildCount()-1);
							}
							break;
						}
					}
				}
				if (dirHandler == null) {
					dirHandler = DirectoryUtil.getInstance().getDirHandler();
				}
				Message msg = new Message();
				msg.what = REPORT_LINK;
				msg.obj = resDirectoryJson;
				dirHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
			}
			container.invalidate();
			
		}
	}
	
	class ExitOnClickListener implements OnClickListener{

		@Override
		public void onClick(View arg0) {
			ExitApplication.getInstance().exit(dirAG,false);
			
		}
	}
	
	class HomeShowOnClickListener implements OnClickListener{

		@Override
		public void onClick(View arg0) {
			// Restores home report mode and hides the side menu. An empty forwardMsg is passed,
			// relying on the running home activity being reused.
			titleName.setText(reportName);
			directorySwitch.setVisibility(View.GONE);  //隐藏目录切换
			homeTitleBt.setVisibility(View.VISIBLE);
			meunHomeLayout.setVisibility(View.GONE);
			meunResManagerLayout.setVisibility(View.VISIBLE);
			meunVisitLayout.setVisibility(View.VISIBLE);
			dataLayout.bringToFront();
			menuLayout.setVisibility(View.GONE);
			if(ReportProperty.getInstance().getGlobalReportShowMode()
					||(!ReportProperty.getInstance().getGlobalReportShowMode()&&homeReportUseAppview)){
				launchActivity("homeReport", WebViewReportActivity.class, "");
			}else{
				launchActivity("homeReport", ReportActivity.class, "");
			}
			isShowMeun = false;
			container.invalidate();
			
		}
	}
	
	class LogoutOnClickListener implements OnClickListener{

		@Override
		public void onClick(View arg0) {
			logOut();			
		}
	}
	
	class MoreOnClickListener implements OnClickListener{

		@Override
		public void onClick(View arg0) {
			showSetUpPanel();			
		}		
	}
	
	class ModifyPasswordOnClickListener implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			showModifyPanel();
		}
		
	}
	
	class OfflineLookOnClickListener implements OnClickListener{

		@Override
		public void onClick(View arg0) {
			showOffLinePanel();			
		}
		
	}
	
	class ResourceManagerOnClickListener implements OnClickListener{

		@Override
		public void onClick(View arg0) {
			// A null tree is sent as an empty string rather than "null".
			String s = resDirectoryJson == null ? "" : resDirectoryJson.toString();
			launchActivity("dirctory",DirectoryActivity.class, s);
			titleName.setText("资源中心");
			showResourceDirPanel();	
			isShowMeun = false;
			container.invalidate();
		}
		
	}
	
	class TopTitleName implements OnClickListener{

		@Override
		public void onClick(View arg0) {
			// Highlights the title while the path popup is open. The popup's dismiss listener
			// restores the colour.
			titleName.setBackgroundColor(0xFF3A8AC9);
			if(rl_meun==null){
				//初始化下一级目录
				initMeunUI();
			}					
			nextDirectoryMenu();			
		}
		
	}
	
	class VisitOnClickListener implements OnClickListener{

		@Override
		public void onClick(View arg0) {
			launchActivity("dirctory",DirectoryActivity.class, "");
			titleName.setText("最近访问");
			showVisitPanel();	
			isShowMeun = false;
			container.invalidate();
		}
		
	}
	
	class changeButtonListener implements OnClickListener{

		@Override
		public void onClick(View arg0) {
			// The icon follows DirectoryActivity.isDir as read before the message is sent. The
			// directory screen gets NEXT_LEVEL only when its handler is available.
			directorySwitch.removeAllViews();
			if(DirectoryActivity.isDir){
				IconFontUtil.getInstance().createVectorView(dirAG, directorySwitch, 22, "gezico_m_APPziyuanfenlei", "");					
			}else{
				IconFontUtil.getInstance().createVectorView(dirAG, directorySwitch, 22, "gezico_m_APPziyuanzhongxinfenlei", "");
			}				
			if(dirHandler == null){
				dirHandler = DirectoryUtil.getInstance().getDirHandler() ;
			}
			if(dirHandler != null){
				Message msg = new Message();
				msg.what = NEXT_LEVEL;
				dirHandler.sendMessage(msg);		
			}	
		}		
	}
	class checkUpdateOnClickListener implements OnClickListener{
		public void onClick(View v) {
			checkServerVersionThread();
		}
	}
	class nextMeunHomeOnClick implements OnClickListener{

		@Override
		public void onClick(View arg0) {
			// Without a home report only a toast is shown. Otherwise the popup closes and the home
			// report is relaunched with an empty info string.
			if(isHomeReport){ //首页
				menuPW.dismiss();
				//点击标题切换到主页面
				titleName.setText(reportName);
				directoryMenu.removeAllViews();
				IconFontUtil.getInstance().createVectorView(dirAG, directoryMenu, 22, "gezico_m_gengduoziyuan", "#FFFFFF");	
				String reportInfo = "";
				if(ReportProperty.getInstance().getGlobalReportShowMode()
						||(!ReportProperty.getInstance().getGlobalReportShowMode()&&homeReportUseAppview)){
					launchActivity("homeReport", WebViewReportActivity.class, reportInfo);
				}else{
					launchActivity("homeReport", ReportActivity.class, reportInfo);
				}
				directorySwitch.setVisibility(View.GONE);
				homeTitleBt.setVisibility(View.VISIBLE);
				meunHomeLayout.setVisibility(View.GONE);
				meunResManagerLayout.setVisibility(View.VISIBLE);
				meunVisitLayout.setVisibility(View.VISIBLE);
				container.invalidate();
				
			}else{
				Toast.makeText(dirAG, "没有首页报表!", Toast.LENGTH_SHORT).show();
			}

		}		
	}
	
	class nextMeunVisitOnClick implements OnClickListener{

		@Override
		public void onClick(View arg0) {
			// Closes the path popup, opens recent visits in the directory screen and resets the
			// left button icon.
			menuPW.dismiss();
			launchActivity("dirctory", DirectoryActivity.class, "");
			titleName.setText("最近访问");
			//更换按钮
			directoryMenu.removeAllViews();
			IconFontUtil.getInstance().createVectorView(dirAG, directoryMenu, 22, "gezico_m_gengduoziyuan", "#FFFFFF");
			showVisitPanel();
			container.invalidate();
		}
		
	}
	/**
	 * 快速翻页选择页面的按钮
	 *
	 */
	private class pageListButtonListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			// The highlight set here is cleared in onQuickTurnPage after a page is picked. The
			// list starts from the home view manager's page count and current page.
			pageView.setBackgroundColor(0xFF8ABAE2);
			PageListWindow pw = new PageListWindow(dirAG,DirectoryUtil.getInstance().getHomeViewManager().getPageCount() ,
					 DirectoryUtil.getInstance().getHomeViewManager().getCurrentPage());
			pw.setQuickTurnPageListener(dirAG);
			pw.showPageList(topTitle, pageView);
		}
	}
	/**
	 * 点击查询按钮
	 *
	 */
	private class searchPageButtonListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			// Hands the query panel to the home view manager and hides the title bar. A later
			// REPORT_QUERY message shows the bar again.
			DirectoryUtil.getInstance().getHomeViewManager().showQuery();
			topTitle.setVisibility(View.GONE);
		}
	}

	/**
	 * 点击提交按钮填报表
	 *
	 */
	private class submitButtonClick implements OnClickListener{

		@Override
		public void onClick(View v) {

			byte netState = ReportProperty.getInstance().getNetState();
			// Submitting works online and offline. Inner-demo mode only shows a toast, and any
			// other net state does nothing.
			if(netState  == ReportProperty.NET_ONLINE || netState  == ReportProperty.NET_OFFLINE){
				DirectoryUtil.getInstance().getHomeViewManager().submit();
			}else if(netState  == ReportProperty.NET_INNER_DEMO){
				Toast.makeText(dirAG, "内置demo暂不支持填报", Toast.LENGTH_SHORT).show();
			}			
		}

	}

	class topToolLeftButton implements OnClickListener{
		@Override
		public void onClick(View arg0) {
			// At the root the left button opens the side menu. Deeper, it removes the last path
			// label and goes up one level.
			int size = directoryNameList.size();
			if (size == 0) { 
				isShowMeun = true;
				showMeunLayout(); //调用主参数面板
			} else {				 
				if(next_meun_path != null){
					next_meun_path.removeViewAt(next_meun_path.getChildCount()-1 );
				}
				
				upOneLevel(); 
			}
			
		}		
	}

	@Override
	protected void onDestroy() {
		// Stops the notification schedule started in onCreate and cancels the exit timer before
		// the activity is torn down.
		NotifyTimer.stopNotifySchedule();
		tExit.cancel();
		super.onDestroy();
	}

	@Override
	public void onQuickTurnPage(String info) {
		// Clears the highlight first. currentPage defaults to 1, while a missing pageCount throws
		// and is swallowed, so no page is built. For example {"currentPage":3,"pageCount":7} shows
		// "3/7" and builds page 3.
		pageView.setBackgroundColor(0x00FFFFFF);
		try {
			JSONObject obj = new JSONObject(info);
			int page=1;
			if(obj!=null&&obj.has("currentPage")){
				page = obj.getInt("currentPage");
			}
			pageView.setText(page+"/"+obj.getInt("pageCount"));
			DirectoryUtil.getInstance().getHomeViewManager().generateReportWithPageNum(page);
		} catch (Exception e) {

		}
	}
}

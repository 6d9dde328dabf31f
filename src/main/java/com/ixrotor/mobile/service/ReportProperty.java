package com.ixrotor.mobile.service;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;

import com.ixrotor.mobile.util.DipUtil;
import com.valtavan.mobile.report.HistoryModel;
import com.valtavan.mobile.rowinput.RowInputReportCache;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's global state: the session, where data comes from, the report history stacks and the
 * device's sizes.
 */
public class ReportProperty {

	// 数据来源: 服务器, SD卡离线目录, 内置demo
	public static final byte NET_ONLINE = 0;
	public static final byte NET_OFFLINE = 1;
	public static final byte NET_INNER_DEMO = 2;

	// 资源类型, 与服务器的 restype 相同
	public static final byte V5_TYPE_DIR = 0;
	public static final byte V5_REPORT_NORMAL = 1;
	public static final byte V5_REPORT_INPUT = 8;

	// 缩放方式, 与报表 prop 的 st 相同
	public static final byte NO_SCALE = 0;
	public static final byte WIDTH_SCALE = 1;
	public static final byte HEIGHT_SCALE = 2;
	public static final byte AUTO_SCALE = 3;

	public static final String SETTING_INFOS = "SETTING_Infos";
	// 最近访问记录的配置文件名, 每个服务器一个
	public static String HISTORYKEY = "localhost";

	public static final String iconfontJson = "iconfont/iconfont.json";
	public static final String iconfontTtf = "iconfont/iconfont.ttf";
	public static Typeface iconfont = null;

	// 请求与应答是否加密; 服务器不认加密时登录改为明文
	public static boolean isSafeMech = true;
	public static boolean isDebug = false;
	// 下一个通知的id
	public static int notification = 0;

	private static ReportProperty instance = new ReportProperty();

	private String host;
	private String jsessionid = "";
	private String userName;
	private String userPassword;
	private byte netState = NET_ONLINE;
	private byte autoSave = 0;
	private boolean globalReportShowMode = false;
	private int bottomBarH = 0;

	private List<HistoryModel> histories = new ArrayList<HistoryModel>();
	private List<HistoryModel> homeHistories = new ArrayList<HistoryModel>();
	private List<RowInputReportCache> rowInputList = new ArrayList<RowInputReportCache>();

	private ReportProperty() {
	}

	public static ReportProperty getInstance() {
		return instance;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getJsessionid() {
		return jsessionid;
	}

	public void setJsessionid(String jsessionid) {
		this.jsessionid = jsessionid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public byte getNetState() {
		return netState;
	}

	public void setNetState(byte netState) {
		this.netState = netState;
	}

	public byte getAutoSave() {
		return autoSave;
	}

	public void setAutoSave(byte autoSave) {
		this.autoSave = autoSave;
	}

	public boolean getGlobalReportShowMode() {
		return globalReportShowMode;
	}

	public void setGlobalReportShowMode(boolean globalReportShowMode) {
		this.globalReportShowMode = globalReportShowMode;
	}

	public List<HistoryModel> getHistories() {
		return histories;
	}

	public List<HistoryModel> getHomeHistories() {
		return homeHistories;
	}

	/**
	 * The report on top of the history stack. Before the first report is kept (the report screen asks
	 * while its first page is still loading) an empty model, of no report type.
	 */
	public HistoryModel getLatestHm() {
		return histories.isEmpty() ? new HistoryModel() : histories.get(histories.size() - 1);
	}

	/** The report on top of the home page's stack; an empty model while it is empty. */
	public HistoryModel getHomeLatestHm() {
		return homeHistories.isEmpty() ? new HistoryModel() : homeHistories.get(homeHistories.size() - 1);
	}

	public List<RowInputReportCache> getRowInputList() {
		return rowInputList;
	}

	public void setRowInputList(List<RowInputReportCache> rowInputList) {
		this.rowInputList = rowInputList;
	}

	/** The entry of that report added last: each load adds one, the latest holds what is shown. */
	public RowInputReportCache getRowReportByID(String id) {
		for (int i = rowInputList.size() - 1; i >= 0; i--) {
			if (rowInputList.get(i).getId().equals(id)) {
				return rowInputList.get(i);
			}
		}
		return null;
	}

	/** Width of the screen held upright: the shorter side, in px. */
	public int getDeviceWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return Math.min(dm.widthPixels, dm.heightPixels);
	}

	/** Height of the screen held upright: the longer side, in px. */
	public int getDeviceHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return Math.max(dm.widthPixels, dm.heightPixels);
	}

	public int getDeviceNotificationBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	// 报表页面的顶部栏高60dp
	public int getTopBarHeight(Context context) {
		return DipUtil.dip2px(context, 60);
	}

	/** The report screen's bottom bar as last measured, 0 before that. */
	public int getBottomBarHeight(Context context) {
		return bottomBarH;
	}

	public void setBottomBarH(int bottomBarH) {
		this.bottomBarH = bottomBarH;
	}

	public int getDeviceDensity() {
		return Resources.getSystem().getDisplayMetrics().densityDpi;
	}

	public boolean canAccessSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	// 系统设置中是否开启了自动旋转
	public boolean screenIsOpenRotate(Context context) {
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// 横屏时为true
	public static boolean isScreenChange(Activity activity) {
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isApkInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** A picture of the view as it is drawn now. */
	public static Bitmap screenCutedView(View view) {
		Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bmp));
		return bmp;
	}
}

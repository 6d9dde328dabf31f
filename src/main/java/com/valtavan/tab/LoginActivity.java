/*
 * Runs the app's first screen: a one-time guide pager, then a login form whose layout depends on
 * tablet, landscape or portrait. Credentials and the last server string are kept in the
 * "SETTING_Infos" preferences. Login runs on a background thread that picks one of three paths
 * (built-in demo, online server, offline data) and posts a JSON result or an error to handlers on
 * the main thread. On success it starts RootActivityGroup with a JSON "forwardMsg". The static
 * hostURL, loginuser/loginpass, ipStone and auto_login fields are shared between the UI code and
 * the login thread.
 */
package com.valtavan.tab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavan.mobile.component.WaitPanel;
import com.valtavan.mobile.configs.CustomerConfigs;
import com.valtavan.mobile.configs.MenuBarItem;
import com.valtavan.mobile.handlers.ReportUpdateHandler;
import com.valtavan.mobile.image.ImageUtil;
import com.valtavan.mobile.image.Point;
import com.valtavan.mobile.net.Client;
import com.valtavan.mobile.report.OffLineManager;
import com.valtavan.mobile.report.QueryStyleTool;
import com.valtavan.mobile.util.Config;
import com.valtavan.mobile.util.GeeznLog;
import com.valtavan.mobile.util.IconFontUtil;
import com.valtavan.tab.adapters.GuideViewPageAdapter;
import com.ixrotor.mobile.service.ReportProperty;
import com.ixrotor.mobile.util.Base64Util;
import com.ixrotor.mobile.util.DipUtil;
import com.ixrotor.mobile.util.ExitApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
	/**
	 * Request code used for the server-picker (showIp) activity and matched again in
	 * onActivityResult.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1; // 活动标识
	public static final String NAME = "NAME";
	public static final String PASSWORD = "PASSWORD";
	public static final String SETTING_INFOS = "SETTING_Infos";
	/**
	 * When hostURL equals this value after trimming, gez_loginThread takes the local demo path
	 * instead of a network login.
	 */
	public static final String localhost = "http://localhost";
	/**
	 * Static, so it is shared with other classes and with the login thread; it is written by
	 * autoLogin, gez_login, replaceItemsWithConfig and the login thread's trim.
	 */
	public static String hostURL = localhost;
	private TextView addressAlias;
	private TextView addressName;
	private CustomerConfigs cc;
	/**
	 * Fallback credentials when preferences have no NAME/PASSWORD; they are also the only pair the
	 * demo path accepts.
	 */
	private String loginuser = "root";
	private String loginpass = "1";
	private EditText username = null;
	private EditText password = null;
	public String nameStone = "";
	public String passwordStone = "";
	/**
	 * Full server string, either "prefix#alias#address" or a bare address; hostURL is taken from
	 * the third part when a '#' is present.
	 */
	public String ipStone = "";
	private LinearLayout gez_loginWaitPanel = null;
	private FrameLayout mainLayout = null;
	/**
	 * Read from the "auto_login" preference with default 1; the value 0 makes autoLogin start a
	 * login at startup and lets an offline fallback skip the confirmation dialog.
	 */
	private int auto_login = 0;
	/**
	 * Receives the version-check result posted by startVersionValidate with what = 1.
	 */
	private ReportUpdateHandler reportUpdateHandler = new ReportUpdateHandler(
			this);
	/**
	 * 离线时处理连接异常的Handler
	 */
	private Handler gez_offlineAlertHandler = new Handler() {

		// Shows a non-cancelable dialog with the Bundle's "Tip" text; the positive button fakes a
		// successful offline login and the negative one only removes the wait panel.
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();

			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
					LoginActivity.this);
			builder.setMessage(data.getString("Tip"))
					.setCancelable(false)
					.setPositiveButton("登录",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int id) {
									// what = 3 tells gez_loginHandler this is an offline login, so
									// it opens the next screen without touching the auto_login
									// preference.
									Message msg = new Message();
									msg.what = 3;
									ReportProperty.getInstance().setNetState(
											ReportProperty.NET_OFFLINE);
									msg.obj = "{\"loginrlt\":\"1\"}";
									gez_loginHandler.sendMessage(msg);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									if (gez_loginWaitPanel != null) {
										mainLayout
												.removeView(gez_loginWaitPanel);
									}
									dialog.cancel();
								}
							});
			android.app.AlertDialog alert = builder.create();
			alert.show();
		}
	};

	private Handler gez_loginHandler = new Handler() {
		// msg.what selects the path: 1 for a server result, 2 for the demo, 3 for offline. A
		// JSONException (bad JSON or no "loginrlt") is only logged, and it skips everything after
		// the throwing call, including removal of the wait panel.
		public void handleMessage(Message msg) {
			int what = msg.what;
			String loginResult = msg.obj.toString();
			try {
				JSONObject loginJsonObject = new JSONObject(loginResult);
				// 控制日志打印级别
				GeeznLog.setLogLevel(loginJsonObject.optString("logLevel"));
				String loginState = loginJsonObject.getString("loginrlt");
				String jsessionid = loginJsonObject.optString("jsessionid");
				ReportProperty.getInstance().setJsessionid(jsessionid);
				// Show mode is changed only when the server sends the key, so an earlier setting
				// survives otherwise.
				if (loginJsonObject.has("useAppview")) {
					Boolean globalReportShowMode = loginJsonObject
							.optBoolean("useAppview");
					ReportProperty.getInstance().setGlobalReportShowMode(
							globalReportShowMode);
				}
				if (gez_loginWaitPanel != null) {
					mainLayout.removeView(gez_loginWaitPanel);
				}

				if ("1".equals(loginState)) {

					ReportProperty.getInstance().setUserName(
							username.getText().toString());
					ReportProperty.getInstance().setUserPassword(
							password.getText().toString());
					ReportProperty.getInstance().setHost(hostURL);

					// Only a server login (what 1) stores auto_login = 0, which makes the next
					// launch log in automatically through autoLogin.
					if (what == 1 || what == 3) {
						if (what == 1) {
							SharedPreferences settings = getSharedPreferences(
									SETTING_INFOS, 0);
							settings.edit().putInt("auto_login", 0)
									.commit();
						}
						Intent loginIntent = new Intent(); // 定义Intent对象，跳转到下一页
						// JSONObject.quote escapes quotes and backslashes, so a user name like a"b
						// becomes "a\"b" and the message stays valid JSON.
						String forwardMsg = "{\"host\": "
								+ JSONObject.quote(LoginActivity.hostURL)
								+ ",\"userName\": "
								+ JSONObject.quote(username.getText().toString())
								+ ",\"passWord\": "
								+ JSONObject.quote(password.getText().toString())
								+ ",\"addressAlias\":"
								+ JSONObject.quote(addressAlias.getText()
										.toString()) + "}";
						loginIntent.putExtra("forwardMsg", forwardMsg);
						loginIntent.setClass(LoginActivity.this,
								RootActivityGroup.class); // 设置class属性
						LoginActivity.this.startActivity(loginIntent); // 启动Activity
					} else if (what == 2) {
						Intent loginIntent = new Intent(); // 定义Intent对象，跳转到下一页
						String forwardMsg = "{\"host\": "
								+ JSONObject.quote(LoginActivity.hostURL)
								+ ",\"userName\": "
								+ JSONObject.quote(username.getText().toString())
								+ ",\"passWord\": "
								+ JSONObject.quote(password.getText().toString())
								+ ",\"addressAlias\":"
								+ JSONObject.quote(addressAlias.getText()
										.toString()) + "}";
						loginIntent.putExtra("forwardMsg", forwardMsg);
						loginIntent.setClass(LoginActivity.this,
								RootActivityGroup.class); // 设置class属性
						LoginActivity.this.startActivity(loginIntent); // 启动Activity
					}

				} else { // 获取服务器返回的错误信息
					// A failure reply must carry "failmsg"; without it getString throws and the
					// JSON catch below handles it.
					String loginError = loginJsonObject.getString("failmsg");

					try {
						// Server and offline messages are Base64-decoded, while demo messages are
						// plain text; if decoding throws, the raw text is shown as is.
						if (ReportProperty.getInstance().getNetState() != ReportProperty.NET_INNER_DEMO) {
							loginError = new String(
									Base64Util.decode(loginError));
						}
					} catch (Exception e) {

					}

					Toast.makeText(LoginActivity.this, loginError,
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
			}
		}
	};

	/**
	 * 处理软件错误类的handler.需要给用户报告阻止软件执行的错误.
	 */
	private Handler errorHandler = new Handler() {
		public void handleMessage(Message msg) {

			// A child count of two is taken to mean the wait panel is attached, so it is removed
			// only then.
			if (mainLayout.getChildCount() == 2) {
				mainLayout.removeView(gez_loginWaitPanel);
			}
			String error = msg.obj.toString();
			Toast.makeText(LoginActivity.this, error, Toast.LENGTH_SHORT)
					.show();

		};

	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 软键盘默认向上弹
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// "isfirstuse" defaults to "true", so a fresh install shows the guide before the login
		// page.
		SharedPreferences sp_first = getSharedPreferences(SETTING_INFOS, 0);
		String isFirstUse = sp_first.getString("isfirstuse", "true");
		Log.d("loginactivity", "isFirstUse:" + isFirstUse);
		if ("true".equals(isFirstUse)) {
			showGuide();
		} else {
			showLoginPage();
		}
	}

	/**
	 * Marks the guide as seen before anything else, so it appears only once. Then it picks one of
	 * three layouts; each wires different clickable views (visit_website only on tablets,
	 * about_button only in phone landscape).
	 */
	private void showLoginPage() {

		SharedPreferences sp = getSharedPreferences(LoginActivity.SETTING_INFOS,
				MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("isfirstuse", "false");
		editor.commit();

		QueryStyleTool.getInstance();
		// 开平板
		boolean isTablet = QueryStyleTool.getInstance().isTabletDevice(LoginActivity.this);
		if (isTablet) {
			setContentView(R.layout.gez_login_pad);
			initVectorView();

			TextView vesionView = (TextView) findViewById(R.id.vesion_view);
			vesionView.setText("示例移动应用 version "
					+ Config.getVerName(LoginActivity.this));
			findViewById(R.id.visit_website).setOnClickListener(this);
			findViewById(R.id.login).setOnClickListener(this);
		} else {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setContentView(R.layout.gez_login_land); // 设置初始页面

				Button aboutButton = (Button) findViewById(R.id.about_button);
				aboutButton.setOnClickListener(this);
				findViewById(R.id.set_host_server).setOnClickListener(this);
				findViewById(R.id.login).setOnClickListener(this);
			} else {
				setContentView(R.layout.gez_login);

				RelativeLayout userImg = (RelativeLayout) findViewById(R.id.useName_img);
				IconFontUtil.getInstance().createVectorView(LoginActivity.this,
						userImg, 35, "gezico_m_APPyonghu", "#B8BAB9");
				RelativeLayout passwordImg = (RelativeLayout) findViewById(R.id.password_img);
				IconFontUtil.getInstance().createVectorView(LoginActivity.this,
						passwordImg, 35, "gezico_m_APPsuo", "#B8BAB9");
				RelativeLayout setHostAddress = (RelativeLayout) findViewById(R.id.set_host_server);
				IconFontUtil.getInstance()
						.createVectorView(LoginActivity.this, setHostAddress, 30,
								"gezico_m_APPpaixu", "");
				setHostAddress.setOnClickListener(this);

				findViewById(R.id.login).setOnClickListener(this);
			}
		}

		// Called before the views below are looked up, but its thread posts results to a
		// main-thread handler, which cannot run until this method has returned and the fields are
		// set.
		autoLogin();// 检查是否自动登录
		mainLayout = (FrameLayout) findViewById(R.id.root_layout);
		gez_loginWaitPanel = new WaitPanel(this, "登陆中,请稍后");
		addressAlias = (TextView) findViewById(R.id.address_alias);
		addressName = (TextView) findViewById(R.id.address_name);
		username = (EditText) findViewById(R.id.edittext_username);
		username.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				username.setCursorVisible(true);
				username.setSelection(username.getText().length());
				// Returning false lets the EditText still handle the touch normally.
				return false;
			}
		});
		password = (EditText) findViewById(R.id.edittext_password);

		// Only portrait phones get the keyboard-driven scrolling.
		if (!isTablet
				&& getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			// 通过调整LoginActivity中的rootView的坐标来改变布局
			controlKeyboardLayout(mainLayout,
					findViewById(R.id.gez_login_bottom));
		}

		initSharedPreferences();
		ExitApplication.getInstance().addActivity(LoginActivity.this);
		// 判断是否有客户化配置
		replaceItemsWithConfig();
		startVersionValidate();
	}

	/**
	 * On every global layout it compares the root view height with the visible frame. More than
	 * 100 px hidden is treated as the keyboard being open. Example: root 1920, rect.bottom 1100
	 * gives 820 hidden; scrollToView at y 1000 with height 300 yields a scroll of 200, so its
	 * bottom sits at 1100.
	 */
	private void controlKeyboardLayout(final View root, final View scrollToView) {
		root.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect rect = new Rect();
						// 获取root在窗体的可视区域
						root.getWindowVisibleDisplayFrame(rect);
						// 获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
						int rootInvisibleHeight = root.getRootView().getHeight()
								- rect.bottom;
						// 若不可视区域高度大于100，则键盘显示
						if (rootInvisibleHeight > 100) {
							int[] location = new int[2];
							// 获取scrollToView在窗体的坐标
							scrollToView.getLocationInWindow(location);
							// 计算root滚动高度，使scrollToView底部与可视区域底部对齐
							int srollHeight = (location[1] + scrollToView
									.getHeight()) - rect.bottom;
							root.scrollTo(0, srollHeight);
						} else {
							// 键盘收起，恢复root显示区域
							root.scrollTo(0, 0);
						}
					}
				});
	}
	private void showGuide() {
		setContentView(R.layout.gez_guidepage);
		// Five entries with firstuse4 twice: indices 0-2 use the plain page layout, and both
		// firstuse4 entries use the last-page layout with the button, giving five pages in total.
		final int[] images = { R.drawable.firstuse1, R.drawable.firstuse2,
				R.drawable.firstuse3, R.drawable.firstuse4, R.drawable.firstuse4 };
		List<View> lists = new ArrayList<View>();
		for (int i = 0; i < images.length; i++) {
			if (images[i] != R.drawable.firstuse4) {
				View currview = getLayoutInflater().inflate(
						R.layout.gez_guidepage_itemimage, null);
				ImageView iv = (ImageView) currview
						.findViewById(R.id.guideimage);
				iv.setImageBitmap(ImageUtil
						.decodeSampledBitmapFromResource(
								getResources(), images[i],
								ReportProperty
										.getInstance()
										.getDeviceWidth(LoginActivity.this),
								ReportProperty
										.getInstance()
										.getDeviceHeight(
												LoginActivity.this)));
				lists.add(currview);
			} else {
				View currview = getLayoutInflater().inflate(
						R.layout.gez_guidepage_itemlast, null);
				ImageView iv = (ImageView) currview
						.findViewById(R.id.guideimage);
				iv.setImageBitmap(ImageUtil
						.decodeSampledBitmapFromResource(
								getResources(), images[i],
								ReportProperty
										.getInstance()
										.getDeviceWidth(LoginActivity.this),
								ReportProperty
										.getInstance()
										.getDeviceHeight(
												LoginActivity.this)));
				Button button = (Button) currview
						.findViewById(R.id.guidebutton);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showLoginPage();
					}
				});
				lists.add(currview);
			}

		}
		LinearLayout pointImageContainer = (LinearLayout) findViewById(R.id.guide_ll);
		int len = lists.size();
		// One dot per page except the last, so four dots for five pages; each is 16x32 dp with a
		// 12 dp right margin.
		for (int i = 0; i < len - 1; i++) {// 创建页面指示点，第一个为选中状态
			Point p = new Point(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					DipUtil.dip2px(LoginActivity.this, 16),
					DipUtil.dip2px(LoginActivity.this, 32));
			lp.setMargins(0, 0, DipUtil.dip2px(LoginActivity.this, 12), 0);
			p.setLayoutParams(lp);
			if (i == 0) {
				p.setState(1);
			} else {
				p.setState(0);
			}

			pointImageContainer.addView(p);
		}
		ViewPager vp = (ViewPager) findViewById(R.id.firstuseVP);
		GuideViewPageAdapter adapter = new GuideViewPageAdapter(
				LoginActivity.this, lists);
		vp.setAdapter(adapter);
		// Selecting page index 4 goes straight to the login page (see GuidePageChangeListener).
		vp.setOnPageChangeListener(new GuidePageChangeListener());
		vp.setCurrentItem(0);
	}

	private void initVectorView() {
		RelativeLayout addressImg = (RelativeLayout) findViewById(R.id.address_img);
		IconFontUtil.getInstance().createVectorView(LoginActivity.this,
				addressImg, 35, "gezico_m_denglufuwuqi", "#FFFFFF");

		RelativeLayout userImg = (RelativeLayout) findViewById(R.id.useName_img);
		IconFontUtil.getInstance().createVectorView(LoginActivity.this, userImg,
				35, "gezico_m_yonghu", "#FFFFFF");

		RelativeLayout passwordImg = (RelativeLayout) findViewById(R.id.password_img);
		IconFontUtil.getInstance().createVectorView(LoginActivity.this,
				passwordImg, 35, "gezico_m_mima", "#FFFFFF");

		RelativeLayout iconImg = (RelativeLayout) findViewById(R.id.icon_img);
		IconFontUtil.getInstance().createVectorView(LoginActivity.this, iconImg,
				100, "gezico_m_guanyu", "#FFFFFF");

		RelativeLayout setHostServer = (RelativeLayout) findViewById(R.id.set_host_server);
		setHostServer.setOnClickListener(this);
		IconFontUtil.getInstance().createVectorView(LoginActivity.this,
				setHostServer, 30, "gezico_m_shezhi", "#FFFFFF");

	}

	/**
	 * Looks up a raw resource by name and applies it through replaceItemsWithConfig when the
	 * config reports that it exists.
	 */
	public void configMenuBar(String filename) {
		int resourceCustomerConfigId = getResources().getIdentifier(filename,
				"raw", getPackageName());

		cc = new CustomerConfigs();
		cc.init(this, resourceCustomerConfigId);

		if (cc.isConfigExists()) {
			replaceItemsWithConfig();
		}
	}

	/**
	 * During onCreate this does nothing unless cc was already set by configMenuBar. A
	 * "default_host" value replaces hostURL and the address label but not ipStone, so gez_login
	 * later takes hostURL from ipStone again.
	 */
	private void replaceItemsWithConfig() {
		// 判断是否有客户化配置
		if (cc != null && cc.isConfigExists()) {
			System.out.println("******************************");
			MenuBarItem aboutConfig = cc.getConfigById("about_button");
			String aboutIcon = aboutConfig.getIcon();
			if (aboutIcon != null && !"".equals(aboutIcon)) {
				Button about_button = (Button) findViewById(R.id.about_button);
				about_button.setBackgroundResource(getResources()
						.getIdentifier(aboutIcon, "raw", getPackageName()));
			}

			MenuBarItem hostConfig = cc.getConfigById("default_host");
			String host = hostConfig.getContent();
			if (host != null && !"".equals(host)) {
				hostURL = host;
				addressName.setText(hostURL);
			}
		}
	}

	/**
	 * The check URL is fetched off the main thread and the result is handed to
	 * reportUpdateHandler; any failure is only logged.
	 */
	private void startVersionValidate() {// 启动版本验证的后台线程
		Thread versionValidateThread = new Thread() {
			public void run() {
				try {
					Client client = Client.getInstance();

					String versionResult = client
							.getContent(Config.CHECK_URL);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = versionResult;
					reportUpdateHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
				}

			}
		};
		versionValidateThread.start();
	}

	/**
	 * Uses the stored credentials, not the form fields. Example: "p#alias#host" splits into three
	 * parts and hostURL becomes "host". Here the LastIP default is the bare localhost value, while
	 * initSharedPreferences uses a '#'-separated default.
	 */
	private void autoLogin() { // 获取自动登陆所需的信息
		SharedPreferences settings = getSharedPreferences(SETTING_INFOS, 0);
		ipStone = settings.getString("LastIP", localhost);
		if (ipStone.contains("#")) {
			hostURL = ipStone.split("#")[2];
		} else {
			hostURL = ipStone;
		}
		auto_login = settings.getInt("auto_login", 1);
		loginuser = settings.getString(NAME, loginuser);
		loginpass = settings.getString(PASSWORD, loginpass);

		if (auto_login == 0) {
			// 请求登陆
			gez_loginThread();
		}
	}

	/**
	 * Fills the form from preferences, with loginuser/loginpass as defaults, and places each
	 * cursor at the end. A '#' string shows its alias and address; a bare address shows an empty
	 * alias.
	 */
	public void initSharedPreferences() { // 初始化用户名，密码,IP地址
		SharedPreferences settings = getSharedPreferences(SETTING_INFOS, 0);
		nameStone = settings.getString(NAME, loginuser);
		passwordStone = settings.getString(PASSWORD, loginpass);
		ipStone = settings.getString("LastIP", "#本地demo#" + localhost);
		username.setText(nameStone);
		username.setSelection(nameStone.length());
		password.setText(passwordStone);
		password.setSelection(passwordStone.length());

		if (ipStone.contains("#")) {
			String[] names = ipStone.split("#");
			addressAlias.setText("当前服务器:" + names[1]);
			addressName.setText(names[2]);
		} else {
			addressAlias.setText("当前服务器:");
			addressName.setText(ipStone);
		}
	}

	/**
	 * The demo host is checked first, then network connectivity. Online, an empty or null reply
	 * triggers one retry with ReportProperty.isSafeMech cleared, and a "{}" reply is turned into a
	 * failure JSON. Errors or no network fall back to offline data when a directory exists for the
	 * host, otherwise to an error toast.
	 */
	private void gez_loginThread() {
		Thread t_login = new Thread() {
			public void run() {
				String loginResult; // 存储登陆后返回结果
				hostURL = hostURL.trim();
				if (localhost.equals(hostURL)) {
					Message msg = new Message();
					msg.what = 2;
					String uName = loginuser;
					String uPass = loginpass;
					if (!"root".equals(uName)) {
						// The demo accepts only root / 1 and answers in the same JSON shape the
						// server uses.
						msg.obj = "{\"loginrlt\":\"0\",\"failmsg\":\"登陆demo,用户名必须为root\"}";
					} else if (!"1".equals(uPass)) {
						msg.obj = "{\"loginrlt\":\"0\",\"failmsg\":\"登陆demo,密码必须为1\"}";
					} else {
						ReportProperty.getInstance().setNetState(
								ReportProperty.NET_INNER_DEMO);
						msg.obj = "{\"loginrlt\":\"1\"}";
					}

					gez_loginHandler.sendMessage(msg);
				} else if (ReportProperty.isNetworkConnected(LoginActivity.this)) {
					ReportProperty.getInstance().setNetState(
							ReportProperty.NET_ONLINE);
					try {
						loginResult = GezAccess.accessWithParams(hostURL,
								loginuser, loginpass);

						if ("".equals(loginResult) || loginResult == null) {
							ReportProperty.isSafeMech = false;
							loginResult = GezAccess.accessWithParams(hostURL,
									loginuser, loginpass);
						}
						if ("{}".equals(loginResult)) {
							loginResult = "{\"loginrlt\":\"0\",\"failmsg\":\"用户名或者密码错误!\"}";
						}
					} catch (Exception e) { // 发生错误,记下错误信息
						if (OffLineManager.offLine_hasDir(hostURL)) {
							System.out.println("有离线资源,尝试登陆离线");
							Message msg = new Message();
							// With auto_login 0 the offline login happens at once; otherwise the
							// user is asked through the alert handler.
							if (auto_login == 0) {
								msg.what = 3;
								ReportProperty.getInstance().setNetState(
										ReportProperty.NET_OFFLINE);
								msg.obj = "{\"loginrlt\":\"1\"}";
								gez_loginHandler.sendMessage(msg);
							} else {
								Bundle b = new Bundle();
								b.putString("Tip", "服务器访问失败，是否离线登录?");
								msg.setData(b);
								gez_offlineAlertHandler.sendMessage(msg);
							}

							return;
						}
						// Some exceptions have no message, so toString() is used to keep the toast
						// from being empty.
						sendErrorTip(e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString());
						return;
					}
					Message loginMsg = new Message();
					loginMsg.obj = loginResult;
					loginMsg.what = 1;
					gez_loginHandler.sendMessage(loginMsg);
				} else {
					if (OffLineManager.offLine_hasDir(hostURL)) {

						Message msg = new Message();
						if (auto_login == 0) {
							msg.what = 3;
							ReportProperty.getInstance().setNetState(
									ReportProperty.NET_OFFLINE);
							msg.obj = "{\"loginrlt\":\"1\"}";
							gez_loginHandler.sendMessage(msg);
						} else {
							Bundle b = new Bundle();
							b.putString("Tip", "网络异常，是否离线登录?");
							msg.setData(b);
							gez_offlineAlertHandler.sendMessage(msg);
						}

						return;
					} else {
						sendErrorTip("设备没有网络,也没有离线数据,无法登陆");
					}
				}
			}
		};
		t_login.start();
	}

	/**
	 * Saves the current form and ipStone first, so entries are stored even when the checks below
	 * reject them. The wait panel is added only after both fields pass.
	 */
	private void gez_login() { // 登陆逻辑
		saveLoginData();
		loginuser = username.getText().toString();
		loginpass = password.getText().toString();
		if (ipStone.contains("#")) {
			hostURL = ipStone.split("#")[2];
		} else {
			hostURL = ipStone;
		}
		if ("".equals(loginuser) || loginuser == null) {
			Toast.makeText(getApplicationContext(), "请输入用户名!",
					Toast.LENGTH_SHORT).show();
			username.requestFocus();
			return;
		} else if ("".equals(loginpass) || loginpass == null) {
			Toast.makeText(getApplicationContext(), "请输入密码!",
					Toast.LENGTH_SHORT).show();
			password.requestFocus();
			return;
		} else {
			// 请求登陆
			mainLayout.addView(gez_loginWaitPanel);
			// Re-read here because gez_loginHandler may have changed the preference since
			// autoLogin ran.
			auto_login = getSharedPreferences(SETTING_INFOS, 0).getInt("auto_login", 1);
			gez_loginThread();

		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.login) {
			// Hides the soft keyboard before the wait panel covers the form.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			gez_login();

		} else if (v.getId() == R.id.about_button) {
			String about_msg = getResources().getString(
					R.string.gez_about_message);
			if (cc != null && cc.isConfigExists()) {
				MenuBarItem aboutConfig = cc.getConfigById("about_button");
				String aboutContent = aboutConfig.getContent();
				if (aboutContent != null && !"".equals(aboutContent)) {
					about_msg = aboutContent;
				}
			}

			new AlertDialog.Builder(this)
					.setTitle(R.string.gez_about_title)
					.setMessage(about_msg)
					.setNegativeButton(R.string.gez_sure, null).show();
		} else if (v.getId() == R.id.set_host_server) {
			// The picker gets the current server string; its reply is handled in onActivityResult.
			Intent intent = new Intent(LoginActivity.this, showIp.class);
			intent.putExtra("ipStone", ipStone);
			startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
		} else if (v.getId() == R.id.visit_website) {
			Uri uri = Uri.parse("http://www.appvendor.example/appdownload");
			Intent i = new Intent(android.content.Intent.ACTION_VIEW, uri);
			startActivity(i);
		}
	}

	/**
	 * NAME, PASSWORD and LastIP written here are what autoLogin and initSharedPreferences read on
	 * the next start.
	 */
	public void saveLoginData() { // 保存用户密码，IP地址
		SharedPreferences settings = getSharedPreferences(SETTING_INFOS, 0);
		SharedPreferences.Editor editor = settings.edit();
		String n = username.getText().toString();
		String p = password.getText().toString();
		editor.putString(NAME, n);
		editor.putString(PASSWORD, p);
		editor.putString("LastIP", ipStone);
		editor.commit();
	}

	/**
	 * Item ids 1 and 2 are the ones onOptionsItemSelected checks.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 1, R.string.gez_enter_ip);
		menu.add(0, 2, 2, R.string.gez_exit_app);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			Intent intent = new Intent(LoginActivity.this, showIp.class);
			intent.putExtra("ipStone", ipStone);
			startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
		} else if (item.getItemId() == 2) {
			ExitApplication.getInstance().exit(LoginActivity.this, false);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Called from the login thread; posting through errorHandler moves the toast and the panel
	 * removal onto the main thread.
	 */
	private void sendErrorTip(String tip) {
		Message msg = new Message();
		msg.obj = tip;
		errorHandler.sendMessage(msg);
	}

	/**
	 * A picker result with fewer than three '#' parts is ignored and the old ipStone is kept.
	 * hostURL is not changed here; gez_login derives it from ipStone.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == RESULT_OK) { // 返回结果格式为 前缀#别名#地址
				String scanned = data.getStringExtra("result");
				String[] names = scanned.split("#");
				if (names.length < 3) {
					break;
				}
				ipStone = scanned;
				addressAlias.setText("当前服务器:" + names[1]);
				addressName.setText(names[2]);
				username.setCursorVisible(true);
				username.setSelection(username.getText().length());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Back while the wait panel is shown only removes the panel, and a running login thread still
	 * posts its result. Otherwise it exits the app. Either way the key is consumed.
	 */
	public boolean onKeyDown(int keyCode,
			KeyEvent event) {
		boolean isConsume = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mainLayout != null && mainLayout.getChildCount() == 2) {
				mainLayout.removeView(gez_loginWaitPanel);
			} else {
				ExitApplication.getInstance().exit(LoginActivity.this,
						false);
			}
			isConsume = true;
		} else {
			isConsume = super.onKeyDown(keyCode, event);
		}
		return isConsume;
	}
	/**
	 * Keeps the guide dots in step with the current page and leaves the guide once the fifth page
	 * is selected.
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {

		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		public void onPageSelected(int position) {
			// Index 4 is the fifth page, the second one built from firstuse4.
			if (position == 4) {
				showLoginPage();
			} else {
				LinearLayout ll = (LinearLayout) findViewById(R.id.guide_ll);
				int count = ll.getChildCount();
				// There are four dots, so this loop runs only for positions 0-3.
				for (int i = 0; i < count; i++) {// 根据当前活动的item，改变已滑页将要显示的粒子的颜色
					Point p = (Point) ll.getChildAt(i);
					if (i == position) {
						p.setState(1);
					} else {
						p.setState(0);
					}
				}
			}
		}
	}
}

/*
 * Shows one report from a group of reports as a drawn layout, with a row of name tabs for
 * switching between them. onCreate loads the group through NormalGroupUtils and picks the report
 * at the static showIndex. It then builds the tabs in initSheet and draws through
 * reportLayoutGetter, which parses reportjson with ParseReport and puts the result into
 * reportLiner. A tab click writes the shared showIndex and reportjson and redraws. A second finger
 * on the screen captures the report as a bitmap and opens a full-screen picture page chosen by
 * NormalGroupUtils.resType; any key event closes this page.
 */
package com.ixrotor.mobile.group.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.FloatMath;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavan.mobile.engine.ParseReport;
import com.valtavan.mobile.image.LoadImage;
import com.valtavan.mobile.util.GeeznLog;
import com.valtavan.tab.R;
import com.valtavan.tab.TouchImgActivity;
import com.valtavan.tab.showframe;
import com.ixrotor.mobile.group.utils.NormalGroupUtils;
import com.ixrotor.mobile.service.ReportProperty;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description:普通分组报表展示页面
 */
public class DrawGroupReportActivity extends Activity {
	private RelativeLayout _title_toolbar;
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private PointF mid = new PointF();
	/**
	 * Static reference to the most recently created instance, assigned at the end of onCreate;
	 * jumpGo uses it as the Intent context.
	 */
	public static DrawGroupReportActivity dra;
	private String rIUrl = "";
	AbsoluteLayout abs = null;
	/**
	 * Scale factor passed to ParseReport, calcReportLeftPadding and cutScreen; it starts at 1 and
	 * calcReportScaleRate is the only code here that assigns it.
	 */
	double roportionally = 1; // 缩放系数
	ParseReport pr = null;
	/**
	 * JSON text of the report now shown; it must be set before reportLayoutGetter runs, because
	 * that method parses it.
	 */
	private String reportjson = "";
	/**
	 * A value of 7 makes reportLayoutGetter draw flush left with no centring padding; every other
	 * value centres the report.
	 */
	private byte drawReportType = 1;// 保存绘制报表类型
	public static LayoutInflater inflater = null;
	Button pageButton = null;
	PopupWindow toolsBarPopWindow = null;// 扩展工具条浮动窗口
	RelativeLayout exToolsBarLayout = null;// 扩展工具条
	LinearLayout reportLiner = null;// 报表展现层
	private Button back_button = null;
	private TextView name_view = null;
	public static boolean isShow = false;
	public static boolean isUP = false; 
	/**
	 * True while the tab strip is hidden; sheetOnClickListener flips it on each tap.
	 */
	private boolean isScrolling = false;
	private HorizontalScrollView scroll_view;// 表名滚动框
	private ImageButton sheet_textView;// 表名按钮
	private LinearLayout mLayout;// 表名布局
	/**
	 * Height of the tab background image; initSheet gives every tab this height.
	 */
	private int sheet_name_height;// 表名高度
	/**
	 * The selected tab's text view; its id equals its index in reportNames and reportDates.
	 */
	private TextView tempTextView;// 表名
	private RelativeLayout ex_share; // 工具条 分享按钮
	private RelativeLayout ex_zoomin;// 工具条 放大按钮
	private RelativeLayout ex_zoomout;// 工具条 缩小按钮
	private ImageButton rb_last; // 工具条 上一页
	private ImageButton rb_next; // 工具条 下一页
	private ImageButton rb_search; // 工具条 查询按钮
	private ImageButton rb_more; // 工具条 扩展按钮
	private LinearLayout report_radios;
	private LinearLayout report_exradios; // 扩展工具条 单选按钮组织组
	private ImageView off_line_picter; // 离线图片
	private float oldDist;


	private Timer timer;
	private TimerTask timerTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_group_report);

		// Must run first: the next lines index reportDates, and initSheet reads reportNames.
		NormalGroupUtils.readReports(this);

		// 初始化获取参数值
		if (NormalGroupUtils.showIndex < 0) {
			reportjson = NormalGroupUtils.reportDates.get(0).toString();
			NormalGroupUtils.showIndex = 0;
		} else {
			reportjson = NormalGroupUtils.reportDates.get(NormalGroupUtils.showIndex).toString();
		}

		_title_toolbar = (RelativeLayout) findViewById(R.id.title_toolbar);

		inflater = getLayoutInflater();

		back_button = (Button) this.findViewById(R.id.back_button);
		back_button.setOnClickListener(new backButtonListener());

		name_view = (TextView) this.findViewById(R.id.name_view);

		// Inflated with no parent; exBarButtonListener later shows it inside a PopupWindow.
		exToolsBarLayout = (RelativeLayout) inflater.inflate(R.layout.show_report_exbar, null);

		scroll_view = (HorizontalScrollView) findViewById(R.id.ScrollView);
		mLayout = (LinearLayout) findViewById(R.id.LinearLayout);
		sheet_textView = (ImageButton) findViewById(R.id.sheet);
		sheet_textView.setOnClickListener(new sheetOnClickListener());


		report_radios = (LinearLayout) findViewById(R.id.report_toolbar_radiogroup);

		rb_last = (ImageButton) findViewById(R.id.report_toolbar_last);
		rb_last.setOnClickListener(new lastPageButtonListener());

		rb_next = (ImageButton) findViewById(R.id.report_toolbar_next);
		rb_next.setOnClickListener(new nextPageButtonListener());

		rb_search = (ImageButton) findViewById(R.id.report_toolbar_search);
		rb_search.setOnClickListener(new searchPageButtonListener());

		rb_more = (ImageButton) findViewById(R.id.report_toolbar_more);
		rb_more.setOnClickListener(new exBarButtonListener());

		report_exradios = (LinearLayout) exToolsBarLayout.findViewById(R.id.report_extoolbar_radiogroup);

		ex_zoomin = (RelativeLayout) exToolsBarLayout.findViewById(R.id.report_extoolbar_zoomin);
		ex_zoomin.setOnClickListener(new zoomInButtonListener());

		ex_zoomout = (RelativeLayout) exToolsBarLayout.findViewById(R.id.report_extoolbar_zoomout);
		ex_zoomout.setOnClickListener(new zoomOutButtonListener());

		ex_share = (RelativeLayout) exToolsBarLayout.findViewById(R.id.report_extoolbar_share);
		ex_share.setOnClickListener(new addButtonListener());

		reportLiner = (LinearLayout) findViewById(R.id.report_layout);

		off_line_picter = (ImageView) findViewById(R.id.offLinePicter);

		// 获取文件绘制报表类型
		Intent request = getIntent();
		Bundle bd = request.getExtras();
		// If there are extras, getByte returns 0 when the key is absent; the byte-extra fallback
		// returns the default 1.
		if (bd != null) {
			drawReportType = bd.getByte("drawReportType");
		} else {
			drawReportType = request.getByteExtra("drawReportType", (byte) 1);
		}

		LoadImage loadImage = new LoadImage();

		Options opts = new Options();
		opts.inJustDecodeBounds = false;
		// A sample size of 1 decodes at full size, so the measured height matches the real image.
		opts.inSampleSize = 1;

		// 获取表头名称背景切图
		int sheet_name_bg = R.drawable.sheet_name_bg;
		// Decoded only to measure its height; initSheet needs sheet_name_height, so this must run
		// before initSheet.
		Bitmap sheet_name_bg_image = BitmapFactory.decodeResource(getResources(), sheet_name_bg, opts);
		sheet_name_height = sheet_name_bg_image.getHeight();

		// 初始化表名
		initSheet();

		//报表展示
		reportLayoutGetter();

		dra = this;
		
		timer = new Timer();
		
	}
	
	
	//初始化表名
	private void initSheet() {
		// Builds one tab per report name, and each tab's index doubles as its view id.
		for (int i = 0; i < NormalGroupUtils.reportNames.size(); i++) {
			LinearLayout ly = new LinearLayout(this);
			ly.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, sheet_name_height));
			ly.setOrientation(LinearLayout.VERTICAL);
			ly.setGravity(Gravity.CENTER_VERTICAL);
			ly.setPadding(20, 0, 15, 0);
			
			// A weight of 9 for the text against 1 for the underline splits the tab height between
			// them.
			LinearLayout.LayoutParams nameparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 9);
			TextView mTextView = new TextView(this);
			// 获取表名以及表名长度过长显示省略号处理
			String sheetName = getSheetName(i);
			mTextView.setText(sheetName);

			mTextView.setId(i);
			mTextView.setTextColor(Color.WHITE);
			mTextView.setShadowLayer(0.75f, 1, 3f, R.color.black);
			mTextView.setGravity(Gravity.CENTER);
			// The negative bottom padding pulls the text down towards the underline.
			mTextView.setPadding(0, 0, 0, -8);
			mTextView.setLayoutParams(nameparams);
			mTextView.setOnClickListener(new mClickListener());
			ly.addView(mTextView);

			TextView lineTextView = getLineView();
			ly.addView(lineTextView);

			// The drawn sheet's tab starts highlighted with its underline visible.
			if (i == NormalGroupUtils.showIndex) {
				tempTextView = mTextView;
				tempTextView.setTextColor(0xFF3D8BFF);
				lineTextView.setVisibility(TextView.VISIBLE);
			}
			mLayout.addView(ly);
		}
	}

	// 创建表名下方的选中标记线
	private TextView getLineView() {
		// A 2-pixel coloured bar that starts invisible; it is always a tab's second child, which
		// is why mClickListener reaches it with getChildAt(1).
		LinearLayout.LayoutParams lineparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2, 1);
		TextView lineTextView = new TextView(this);
		lineTextView.setLayoutParams(lineparams);
		lineTextView.setBackgroundColor(0xFF3D8BFF);
		lineTextView.setVisibility(TextView.INVISIBLE);
		lineTextView.setGravity(Gravity.BOTTOM);
		return lineTextView;
	}
	
	class zoomInButtonListener implements OnClickListener {
		public void onClick(View arg0) {
		}
	}

	class zoomOutButtonListener implements OnClickListener {
		public void onClick(View arg0) {

		}
	}
	
	
	class lastPageButtonListener implements OnClickListener {
		public void onClick(View v) {
		}
	}

	class nextPageButtonListener implements OnClickListener {
		public void onClick(View v) {
		}
	}

	class searchPageButtonListener implements OnClickListener {
		public void onClick(View v) {
		}
	}

	class exBarButtonListener implements OnClickListener {
		public void onClick(View v) {
			// The same button toggles the popup: it closes an open one and builds a new one
			// otherwise.
			if (toolsBarPopWindow != null && toolsBarPopWindow.isShowing()) {
				toolsBarPopWindow.dismiss();
			} else {
				// The button stays disabled while the popup is up, and the dismiss listener below
				// enables it again.
				rb_more.setEnabled(false);
				toolsBarPopWindow = new PopupWindow(exToolsBarLayout);
				toolsBarPopWindow.setWidth(report_radios.getWidth());
				toolsBarPopWindow.setHeight(LayoutParams.WRAP_CONTENT);
				// PopupWindow only closes on outside touches when it has a background drawable, so
				// an empty one is set.
				toolsBarPopWindow.setBackgroundDrawable(new BitmapDrawable());
				toolsBarPopWindow.setOutsideTouchable(true);
				toolsBarPopWindow.setFocusable(true);
				toolsBarPopWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
				// The offset moves the popup up two toolbar heights from the toolbar's bottom
				// edge, so it starts one height above the toolbar's top.
				toolsBarPopWindow.showAsDropDown(report_radios, 0, -report_radios.getHeight() * 2);

				toolsBarPopWindow.setOnDismissListener(new OnDismissListener() {
					public void onDismiss() {
						rb_more.setEnabled(true);
					}
				});
			}
		}
	}

	class addButtonListener implements OnClickListener {
		public void onClick(View v) {
		}
	}
	
	// 表名内容点击后执行功能
	class mClickListener implements OnClickListener {
		public void onClick(View view) {
			// 如果单前点击的表标则执行标签切换否则执行Toast显示
			if (view.getId() != tempTextView.getId()) {
				// 表名切换淡入效果执行
				AlphaAnimation show = new AlphaAnimation(0.0f, 1.0f);
				show.setDuration(500);
				// 设置上一个表名子元素的样式
				tempTextView.setTextColor(Color.WHITE);
				tempTextView.setShadowLayer(0.75f, 1, 3f, R.color.black);
				LinearLayout lastParent = (LinearLayout) tempTextView.getParent();
				// Child 1 is the underline added by initSheet; hiding it clears the old selection
				// mark.
				lastParent.getChildAt(1).setVisibility(TextView.INVISIBLE);
				// 增加淡入效果
				lastParent.setAnimation(show);
				// 设置当前表名子元素的样式
				TextView textView = (TextView) view;
				LinearLayout parent = (LinearLayout) textView.getParent();
				TextView lineView = getLineView();
				parent.getChildAt(1).setVisibility(TextView.VISIBLE);
				textView.setTextColor(0xFF3D8BFF);
				textView.setShadowLayer(0.75f, 1, 3f, R.color.black);
				parent.setAnimation(show);
				tempTextView = textView;
				/***	给当前显示索引赋值，并重绘报表   **/
				NormalGroupUtils.showIndex = textView.getId();
				reportjson = NormalGroupUtils.reportDates.get(NormalGroupUtils.showIndex).toString();
				reportLayoutGetter();
			} else {
				// Tapping the current tab shows its full name, which getSheetName may have
				// shortened with "...".
				Toast.makeText(DrawGroupReportActivity.this, (String) NormalGroupUtils.reportNames.get(view.getId()), Toast.LENGTH_SHORT).show();
			}
		}

	}
	
	// 表名区域点击监听
	class sheetOnClickListener implements OnClickListener {
		public void onClick(View arg0) {
			if (isScrolling) {
				scroll_view.setVisibility(ScrollView.VISIBLE);
				isScrolling = false;
			} else {
				scroll_view.setVisibility(ScrollView.GONE);
				isScrolling = true;
			}
		}
	}

	/**
	 * 绘制报表
	 * @return
	 */
	public AbsoluteLayout reportLayoutGetter() {
		LoadImage loadImage = new LoadImage();
		try {
			JSONObject reportDataJsonObject = new JSONObject(reportjson);
	
			name_view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			// Drawn at the device's width and height with the current scale factor.
			pr = new ParseReport(this, roportionally, reportDataJsonObject,
					ReportProperty.getInstance().getDeviceWidth(this),
					ReportProperty.getInstance().getDeviceHeight(this),
					false, null, null); // 绘制符合手机屏尺寸的报表
			if (drawReportType == 7) {
				pr.setLeftPadding(0);
			} else {
				// 计算报表整体居左以及居右
				int leftPaddingLength = calcReportLeftPadding(reportDataJsonObject);
				pr.setLeftPadding(leftPaddingLength);
			}

			// 画报表主线程
			abs = pr.drawEngine(abs);
			abs.setBackgroundColor(
					Color.parseColor(calcReportBgColor()));
			// getString throws when the key is absent; control then jumps to the catch block, and
			// the background image is not loaded.
			rIUrl = reportDataJsonObject.getString("rIUrl");
			if (!rIUrl.equals("") && rIUrl != null) {
				loadImage.loadImage(rIUrl, abs, // 加载壁纸
						LoadImage.TYPE_REPORT_BACKGROUND, null);
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
		}
		// Old content is removed first; if parsing failed, abs still holds the previous layout (or
		// null on the first draw), and that layout is added back.
		reportLiner.removeAllViews();
		if (abs != null) {
			reportLiner.addView(abs);
		}
		return abs;
		
	}	
	
	/**
	 *计算报表大小缩放比例
	 * 
	 * @param reportDataJsonObject
	 * @return
	 */
	private double calcReportScaleRate(JSONObject reportDataJsonObject) {
		try {
			int deviceWidth = ReportProperty.getInstance().getDeviceWidth(this);
			int deviceHeight = ReportProperty.getInstance().getDeviceHeight(this);
			byte _scaleType = 1;
			// With _scaleType fixed at 1, the branch taken depends only on the values of the
			// ReportProperty constants.
			if (_scaleType == ReportProperty.NO_SCALE) {

			} else if (_scaleType == ReportProperty.WIDTH_SCALE) {
				roportionally = deviceWidth * 1.0 / reportDataJsonObject.getDouble("reportWidth");
			} else if (_scaleType == ReportProperty.HEIGHT_SCALE) {
				roportionally = deviceHeight * 1.0 / reportDataJsonObject.getDouble("reportHeight");
			} else if (_scaleType == ReportProperty.AUTO_SCALE) {
				// The auto case keeps the smaller ratio so the whole report fits: device 480x800
				// and report 960x1000 give 0.5 and 0.8, so 0.5 is used.
				double _tempHor = deviceWidth * 1.0 / reportDataJsonObject.getDouble("reportWidth");
				double _tempVer = deviceHeight * 1.0 / reportDataJsonObject.getDouble("reportHeight");
				roportionally = _tempHor > _tempVer ? _tempVer : _tempHor;
			}
		} catch (Exception e) {
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
		}

		return roportionally;
	}

	/**
	 * 计算报表整体居左或者居右
	 * 
	 * @param reportJson
	 * @return
	 */
	private int calcReportLeftPadding(JSONObject reportJson) {
		int _padding = 0;
		try {
			int _reportWidth = reportJson.getInt("reportWidth");
			// Half the leftover width centres the report: device 480, report 400 and scale 1 give
			// (480 - 400) / 2 = 40.
			_padding = (int) ((ReportProperty.getInstance().getDeviceWidth(this) - _reportWidth * roportionally) * 1.0 / 2);
		} catch (Exception e) {
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
		}
		// A report wider than the screen would give a negative value, so the padding is clamped to
		// 0.
		if (_padding < 0) {
			_padding = 0;
		}
		return _padding;
	}

	/**
	 * 报表背景色
	 * 
	 * @return
	 */
	private String calcReportBgColor() {
		return "#FFFFFF";
	}

	/**
	 * 转向定制页面
	 */
	public void jump() {
		Intent intent = new Intent(this, showframe.class);
		startActivity(intent);
	};

	/**
	 * 截图
	 * 
	 * @param roportionally
	 * @return
	 */
	public Bitmap cutScreen(double roportionally) {
		// The bitmap is the container size times the factor: 480x700 at 0.5 gives 240x350. The
		// container must already be laid out, since createBitmap rejects a zero width or height.
		Bitmap bmp = Bitmap.createBitmap((int) (reportLiner.getWidth() * roportionally), (int) (reportLiner.getHeight() * roportionally), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		// Scaling the canvas by the same factor makes the full-size drawing fit the smaller
		// bitmap.
		canvas.scale((float) roportionally, (float) roportionally);
		reportLiner.draw(canvas);
		return bmp;
	}


	/**
	 * 离开页面
	 */
	public void jumpBack() {
		// A resType of 1 goes back through TouchImgActivity, 4 or 7 through the group picture
		// page, and any other value does nothing.
		if (NormalGroupUtils.resType == 1) {
			TouchImgActivity.jump();
			TouchImgActivity.isLeave = false;
		}else if(NormalGroupUtils.resType == 4 || NormalGroupUtils.resType == 7){
			NormalGroup_TouchImgActivity.jump();
			NormalGroup_TouchImgActivity.ng_isLeave = false;
		}
		
	}

	/**
	 * 按资源类型进入对应的分组页面
	 */
	public void jumpGo() {
		Intent intent = new Intent();
		if (NormalGroupUtils.resType == 1)
			intent.setClass(dra, TouchImgActivity.class);
		else if(NormalGroupUtils.resType == 4 || NormalGroupUtils.resType == 7)
			intent.setClass(dra, NormalGroup_TouchImgActivity.class);
		startActivity(intent);
	}


	/* 计算两点之间距离 */
	private float spacing(MotionEvent event) {
		// Euclidean distance between the first two pointers; the event must carry at least two.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/* 计算两点中点位置 */
	private void midPoint(PointF point, MotionEvent event) {
		// Averages the first two pointers' coordinates into the given point.
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	// A second finger on the page shows it as a full-screen picture.
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// ACTION_POINTER_DOWN fires when a non-primary finger touches. The capture is stored in
		// the static ng_bmp before the page starts, so that page can read it, and the event is
		// still passed on.
		if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
			NormalGroup_TouchImgActivity.ng_bmp = cutScreen(roportionally);
			jumpGo();
		}
		return super.dispatchTouchEvent(ev);
	}

	// 任意按键都会关闭当前页面
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Runs for every key event, both down and up.
		finish();
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 获取表头内名称和超过一定长度后...处理
	 * @param z
	 * @return
	 */
	private String getSheetName(int z) {
		byte[] t = null;
		int length = 0;
		int c = 0;
		int blank = 0;
		int index = 0;
		// Null or empty names return null. If GBK is unsupported, length stays 0 and the name is
		// returned whole.
		String sheet_name = (String) NormalGroupUtils.reportNames.get(z);
		if ((sheet_name) == null || "".equals(sheet_name))
			return null;
		try {
			t = sheet_name.getBytes("GBK");
			length = t.length;
		} catch (UnsupportedEncodingException e) {
		}
		// 设置限制长度
		 int BIT_LENGTH = 16;
		// In GBK a Chinese character takes two bytes, each negative as a Java byte, and ASCII
		// takes one non-negative byte; names over 16 bytes are cut.
		if (BIT_LENGTH < length && BIT_LENGTH >= 1) {
			// 获取名字长度过长默认含有中文(一个汉字占用两字节)
			for (int i = 0; i < BIT_LENGTH; i++) {
				c = t[i];
				if (c < 0)
					blank++;
			}
			// An odd count means byte 16 splits a character, so one more character is dropped. For
			// "A" plus 10 Chinese characters (21 bytes), the first 16 bytes hold 15 negatives, so
			// index = 16 - 7 - 1 = 8, keeping 15 bytes. For 10 Chinese characters (20 bytes),
			// blank = 16 and index = 16 - 8 = 8.
			if (blank % 2 != 0) { // 负字节数为奇数，截断处位于汉字中间
				if (BIT_LENGTH != 1)
					index = BIT_LENGTH - (blank / 2) - 1;
			} else
				// 偶数
				index = BIT_LENGTH - (blank / 2);
			sheet_name = sheet_name.substring(0, index) + "...";
		}
		return sheet_name;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// 在窗口焦点改变时调用
		if (hasFocus && pr != null) {
			int[] loc = new int[2];
			_title_toolbar.getLocationOnScreen(loc);
			// The title toolbar's top y on screen is the height above the window content.
			// Subtracting it from the body height keeps the body on screen: 800 with the toolbar
			// at y 25 gives 775.
			int NotificationHeight = loc[1];
			pr.hsv_body
					.setLayoutParams(new AbsoluteLayout.LayoutParams(pr.hsv_body_w, pr.hsv_body_h - NotificationHeight, pr.hsv_body_x, pr.hsv_body_y));
		}
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			// The timer is created in onCreate and cancelled here as the page is destroyed.
			timer.cancel();
		}
		super.onDestroy();
	}

	// 返回
	class backButtonListener implements OnClickListener {
		public void onClick(View v) {
			// 直接跳转目录树界面: the main frame's, under this page.
			finish();
		}
	}

}

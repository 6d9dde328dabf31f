/*
 * Shows one report at a time in a TabHost whose single tab runs DrawGroupReportActivity with that
 * report's JSON, taken from the NormalGroupUtils lists at position showIndex. A drop-down in the
 * title bar lists the report names; choosing one clears the tabs and adds a tab for the chosen
 * report. The bottom buttons either replace that tab with a ReportActivity page or finish this
 * activity. Both bars appear on any finger down and are hidden three seconds after the last
 * release, through a Timer whose task posts to a Handler. Static fields expose this instance and
 * its TabHost to other classes.
 */
package com.ixrotor.mobile.group.activities;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.valtavan.mobile.engine.ParseReport;
import com.valtavan.tab.AnimCommon;
import com.valtavan.tab.R;
import com.valtavan.tab.ReportActivity;
import com.ixrotor.mobile.group.utils.NormalGroupUtils;
import com.ixrotor.mobile.util.ExitApplication;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 平铺报表组主页，通过底部子按钮切换页签，标题栏下拉切换报表。
 */
public class NormalGroupActivity extends TabActivity {
	private View							titleViewBar;
	public TextView							reportName;
	/**
	 * Static, and reassigned on every addReportView call.
	 */
	public static RadioGroup				group;
	// 定义标签选项卡对象
	public static TabHost					NormalGroup_tabHost;
	/**
	 * Set in onCreate; the handler reaches the bars through this static reference rather than
	 * through the enclosing instance.
	 */
	public static NormalGroupActivity		NormalGroup_tab;
	// 页签
	public static final String				TAB_LAST	= "tab_last";
	public static final String				TAB_NEXT	= "tab_next";
	public static final String				TAB_CHECK	= "tab_check";
	public static final String				TAB_ZOOM_IN	= "tab_zoom_in";
	public static final String				TAB_ZOOM_OUT	= "tab_zoom_out";
	public static final String				TAB_ZOOM	= "tab_zoom";
	// 子按钮期间当前处于哪个页面
	public static String					stateFrame	= "";
	// 定义子按钮对象
	private RadioButton						rb_last;
	private RadioButton						rb_next;
	private RadioButton						rb_check;
	private RadioButton						rb_zoom_out;
	private RadioButton						rb_zoom_in;
	// 主导航单选按钮组对象
	private RadioGroup						radios;
	// 定义进度条组控件
	public static ProgressDialog 			progressDialog;
	public boolean							isHidden	= true;					// 子选项卡默认隐藏
	/**
	 * Created at the end of onCreate and cancelled in onDestroy; onTouchEvent schedules nothing
	 * while it is null.
	 */
	private Timer							timer;
	/**
	 * Holds the pending hide task so that the next release can cancel it.
	 */
	private TimerTask						timerTask;
	ParseReport								pr			= null;
	//标题栏下拉按钮
	public Button							reportDropBtn;
	//下拉框和其他相关成员
	public PopupWindow						popupWindow;
	public LayoutInflater					inflater;
	public ListView							pop_listview;
	/**
	 * Report names copied from NormalGroupUtils.reportNames; a list position indexes this array
	 * and reportDates alike.
	 */
	public String[]							title;
	// 设置标题定时栏的隐藏与显示
	public Handler	handler			= new Handler() {
												@Override
												public void handleMessage(Message msg) {
													// Runs on the UI thread, which created the handler,
													// and applies whatever isHidden holds when the
													// message arrives, so a finger put down after the
													// task was scheduled leaves the bars shown.
													NormalGroup_tab
															.hiddenTabBar(NormalGroup_tab.isHidden);
													NormalGroup_tab
															.hiddenTitleBar(NormalGroup_tab.isHidden);
													super.handleMessage(msg);
												}
											};
	/**
	 * @Override oncreate:Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gez_normalgroup);
		//读报表并显示第一张报表
		NormalGroupUtils.readReports(this);
		// A negative showIndex, as set when leaving through the check button, means start from the
		// first report; it is normalised here because initTitle reads the name at showIndex.
		if(NormalGroupUtils.showIndex < 0){
			addReportView(NormalGroupUtils.reportDates.get(0).toString());
			NormalGroupUtils.showIndex = 0;
		}else {
			addReportView(NormalGroupUtils.reportDates.get(NormalGroupUtils.showIndex).toString());
		}
		// The calls below depend on this order: initTitle sets reportDropBtn and initRadioButton
		// sets titleViewBar, radios and the buttons, all of which rePairBtn and the two hidden
		// calls use.
		initTitle();
		// 初始化单选按钮组
		initRadioButton();
		// 给页面子按钮添加动作
		setOnAction();
		ExitApplication.getInstance().addActivity(this);
		NormalGroup_tab = this;
		//禁用上一页、下一页按钮
		rePairBtn();
		hiddenTitleBar(isHidden);
		hiddenTabBar(isHidden);
		// Created last; until then onTouchEvent schedules no hide task.
		timer = new Timer();
	}
	/**
	 * Passes the JSON string to DrawGroupReportActivity with page 1 and a fixed drawReportType
	 * byte. It adds a tab without removing existing ones, so later callers clear the tabs first,
	 * as addOtherReport does.
	 */
	public void addReportView(String result){
		String reportJson = result;
		group = (RadioGroup) this.findViewById(R.id.main_radio);
		// 导航栏选项卡
		NormalGroup_tabHost = getTabHost();
		Intent intent_main = new Intent(this, DrawGroupReportActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("page", 1);
		bundle.putString("reportJson", reportJson);
		bundle.putByte("drawReportType",   (byte)0x7);
		intent_main.putExtras(bundle);
		// FLAG_ACTIVITY_CLEAR_TOP makes the tab reuse the group page instead of stacking a new one.
		NormalGroup_tabHost.addTab(NormalGroup_tabHost
				.newTabSpec(TAB_LAST)
				.setIndicator(TAB_LAST)
				.setContent(
						new Intent(intent_main).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
	}

	/**
	 * rePairBtn:(针对两个tab的按钮进行重新设置，使其不显示可以点击的button). <br/>
	 */
	public void rePairBtn() {
		// Nothing in this class makes them clickable again.
		rb_last.setClickable(false);
		rb_next.setClickable(false);

	}
	/**
	 * setOnAction:(给3个控件添加事件). <br/>
	 */
	public void setOnAction() {

		// Press shows both bars. Release closes the page and hides them again. Returning false
		// leaves the event to the button's own handling.
		rb_check.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isHidden = false; // 按下时显示标题栏
					hiddenTabBar(isHidden);
					hiddenTitleBar(isHidden);
					break;
				case MotionEvent.ACTION_UP:
					// Same steps as the zoom buttons, but for the check id add() finishes the
					// activity and adds no tab.
					NormalGroup_tabHost.setCurrentTab(0);
					NormalGroup_tabHost.clearAllTabs();
					add(rb_check.getId());
					stateFrame = TAB_CHECK;
					isHidden = true;
					hiddenTabBar(isHidden);
					hiddenTitleBar(isHidden);
					break;
				default:
					break;
				}
				return false;
			}

			
			
		});

		// Press and release work as for the check button, but the release replaces the report tab
		// with a ReportActivity tab tagged TAB_ZOOM_IN and records that tag in stateFrame.
		rb_zoom_in.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isHidden = false; // 按下时显示标题栏
					hiddenTabBar(isHidden);
					hiddenTitleBar(isHidden);
					break;
				case MotionEvent.ACTION_UP:
					NormalGroup_tabHost.setCurrentTab(0);
					NormalGroup_tabHost.clearAllTabs();
					add(rb_zoom_in.getId());
					// 切换选项卡，标签名为：TAB_ZOOM_IN
					NormalGroup_tabHost.setCurrentTabByTag(TAB_ZOOM_IN);
					stateFrame = TAB_ZOOM_IN;
					isHidden = true;
					hiddenTabBar(isHidden);
					hiddenTitleBar(isHidden);
					break;
				default:
					break;
				}
				return false;
			}

		});

		// Mirrors the zoom-in listener, using the narrow button and the TAB_ZOOM_OUT tag.
		rb_zoom_out.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isHidden = false; // 按下时显示标题栏
					hiddenTabBar(isHidden);
					hiddenTitleBar(isHidden);
					break;
				case MotionEvent.ACTION_UP:
					NormalGroup_tabHost.setCurrentTab(0);
					NormalGroup_tabHost.clearAllTabs();
					add(rb_zoom_out.getId());
					// 切换选项卡，标签名为：TAB_ZOOM_OUT
					NormalGroup_tabHost.setCurrentTabByTag(TAB_ZOOM_OUT);
					stateFrame = TAB_ZOOM_OUT;
					isHidden = true;
					hiddenTabBar(isHidden);
					hiddenTitleBar(isHidden);
					break;
				default:
					break;
				}
				return false;
			}

		});

	}
	/**
	 * initRadioButton:(初始化标题栏、按钮组和各个button). <br/>
	 */
	public void initRadioButton() {
		titleViewBar = findViewById(R.id.normalgroup_title);
		radios = (RadioGroup) findViewById(R.id.normalgroup_radiogroup);
		rb_last = (RadioButton) findViewById(R.id.normalgroup_radio_last);
		rb_next = (RadioButton) findViewById(R.id.normalgroup_radio_next);
		rb_check = (RadioButton) findViewById(R.id.normalgroup_radio_check);
		rb_zoom_out = (RadioButton) findViewById(R.id.normalgroup_radio_narrow);
		rb_zoom_in = (RadioButton) findViewById(R.id.normalgroup_radio_big);
	}
	/**
	 * add:(根据按钮id建立对应的选项卡，查看按钮同时跳转到目录页). <br/>
	 * 
	 * @param resid
	 */
	public void add(int resid) {
		// Only the three sub-button ids are handled; any other id adds nothing.
		if (resid == R.id.normalgroup_radio_check) {
			// Setting -1 makes the next onCreate start again from the first report.
			NormalGroupUtils.showIndex = -1;
			// The directory is the main frame's, under this page.
			finish();
		} else if (resid == R.id.normalgroup_radio_narrow) {
			// The narrow and big branches differ only in their tag; both pass page 1 to
			// ReportActivity and no report JSON.
			Intent intent_narrow = new Intent(this, ReportActivity.class);
			Bundle bundle_narrow = new Bundle();
			bundle_narrow.putInt("page", 1);
			intent_narrow.putExtras(bundle_narrow);
			// 在当前选项卡中添加其他窗口

			NormalGroup_tabHost.addTab(NormalGroup_tabHost
					.newTabSpec(TAB_ZOOM_OUT)
					.setIndicator(TAB_ZOOM_OUT)
					.setContent(
					new Intent(intent_narrow)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
		} else if (resid == R.id.normalgroup_radio_big) {
			Intent intent_big = new Intent(this, ReportActivity.class);

			Bundle bundle_big = new Bundle();
			bundle_big.putInt("page", 1);
			intent_big.putExtras(bundle_big);
			NormalGroup_tabHost.addTab(NormalGroup_tabHost
					.newTabSpec(TAB_ZOOM_IN)
					.setIndicator(TAB_ZOOM_IN)
					.setContent(
							new Intent(intent_big)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
		}
	}

	@Override
	protected void onPause() {
		// The transition pair is applied only when both ids are set, and it is cleared afterwards
		// so that it serves one pause only.
		if (AnimCommon.in != 0 && AnimCommon.out != 0) {
			super.overridePendingTransition(AnimCommon.in, AnimCommon.out);
			AnimCommon.clear();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Cancelling drops any pending hide task and ends the timer's thread once the activity is
		// gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * hiddenTitleBar:(标题栏显示和隐藏). <br/>
	 * 
	 * @param isHidden
	 */
	public void hiddenTitleBar(boolean isHidden) {
		// Hiding also makes the window fullscreen; the showing branch changes only the background
		// and visibility and leaves the window flags as they are.
		if (isHidden) {
			findViewById(R.id.normalgroup_title).setBackgroundDrawable(null);
			titleViewBar.setVisibility(View.GONE);
			reportDropBtn.setVisibility(View.GONE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			findViewById(R.id.normalgroup_title).setBackgroundResource(
					R.drawable.back);
			titleViewBar.setVisibility(View.VISIBLE);
			reportDropBtn.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * hiddenTabBar:(底部tab按钮的隐藏与显示). <br/>
	 * 
	 * @param isHidden
	 */
	public void hiddenTabBar(boolean isHidden) {
		if (isHidden) {
			radios.setVisibility(View.GONE);
		} else {
			radios.setVisibility(View.VISIBLE);
		}

	}
	/**
	 * onTouchEvent:(抬起手指后3秒隐藏标题栏和底部按钮). <br/>
	 * @see android.app.Activity#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	@SuppressWarnings("static-access")
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();

		switch (action) {
		case MotionEvent.ACTION_UP:
			// Marks the bars for hiding; the handler reads this flag when the task fires.
			NormalGroup_tab.isHidden = true;
			if (timer != null) {
				// Each release cancels the previous task and schedules a fresh one, because a
				// TimerTask cannot be scheduled twice. Releases at 0 s and 2 s therefore hide the
				// bars once, at 5 s.
				if (timerTask != null) {
					timerTask.cancel();
				}
				timerTask = new myTimerTask();
				timer.schedule(timerTask, 3000);
			}
			break;
		default:
			break;
		}

		// Returning true marks the event as consumed.
		return true;
	}

	/**
	 * Touches reach the report in the tab first, so a finger down shows both bars here, and its
	 * release schedules their hiding through onTouchEvent.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			isHidden = false;
			hiddenTabBar(isHidden);
			hiddenTitleBar(isHidden);
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			onTouchEvent(ev);
		}
		// The event is still passed on, so the report page in the tab receives the same touch.
		return super.dispatchTouchEvent(ev);
	}

	class myTimerTask extends TimerTask {
		@Override
		public void run() {
			// run executes on the timer's background thread, so it only posts an empty message and
			// leaves the view changes to the handler on the UI thread.
			Message msg = new Message();
			handler.sendMessage(msg);
		}
	}

	public void initTitle(){
		
		// showIndex must already be a valid index here, which onCreate ensures before calling.
		NormalGroupUtils.showReportName = NormalGroupUtils.reportNames.get(NormalGroupUtils.showIndex).toString();
		inflater = LayoutInflater.from(this);
		reportDropBtn = (Button) findViewById(R.id.normalgroup_title_drop);
		reportDropBtn.setText(NormalGroupUtils.showReportName);
		reportDropBtn.setOnClickListener(new reportDropBtnListen());
		// Relies on inflater, which is set just above.
		initPopwindows();
	}
	public void initPopwindows() {
		title = null;
		title = new String[NormalGroupUtils.reportNames.size()];
		for (int i = 0; i < NormalGroupUtils.reportNames.size(); i++) {
			title[i] = NormalGroupUtils.reportNames.get(i).toString();
		}
		View view=inflater.inflate(R.layout.gez_normalgroup_popview, null);
		pop_listview=(ListView)view. findViewById( R.id.normalgroup_pop_listview);
		pop_listview.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, title));
		popupWindow = new PopupWindow(NormalGroupActivity.this);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// The popup is half the screen width; showPop uses the same width to centre it under the
		// button.
		popupWindow.setWidth(this.getWindowManager().getDefaultDisplay().getWidth() / 2 );
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// With a background set and the popup outside-touchable and focusable, a touch outside it
		// closes it.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(view);
		
		// 菜单下拉项的点击事件处理
		pop_listview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Updates the shared index and name first, then closes the popup and rebuilds the
				// tab for the chosen position.
				NormalGroupUtils.showIndex = position;
				NormalGroupUtils.showReportName = title[position];
				reportDropBtn.setText(title[position]);
				showPop(false);
				addOtherReport(position);
			}
		});
	}
	// 弹出或关闭下拉菜单
	public void showPop(boolean isshow) {
		if(isshow){
			// The x offset is (button width - popup width) >> 1, since - binds tighter than >>.
			// With a 400 px button on a 720 px screen the popup is 360 px wide and the offset is
			// (400 - 360) >> 1 = 20, which centres it under the button; a wider popup gives a
			// negative offset.
			popupWindow.showAsDropDown( reportDropBtn,reportDropBtn.getWidth()-this.getWindowManager().getDefaultDisplay().getWidth() / 2>>1,0);
		}else {
			popupWindow.dismiss();
		}
	}
	public void addOtherReport(int index){
		// Clears every tab before adding the new report's tab, so the host ends with one tab.
		NormalGroup_tabHost.setCurrentTab(0);
		NormalGroup_tabHost.clearAllTabs();
		addReportView(NormalGroupUtils.reportDates.get(index).toString());
	}
	private class reportDropBtnListen implements OnClickListener { 
		@Override
		public void onClick(View v) { 
			// Only opens the popup; it closes through an item choice or a touch outside.
			if (!popupWindow.isShowing()) { 
				showPop(true);
			}
		}
	}
}

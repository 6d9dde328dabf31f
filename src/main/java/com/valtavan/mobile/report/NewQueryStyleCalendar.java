/*
 * Opens a bottom-anchored popup of numeric wheels as soon as it is constructed, so the user can
 * pick a year, month, day, hour, minute or second for a text field, and writes the formatted
 * choice back to that field. The constructor calls init, which reads the "format" entry from a
 * Base64-encoded JSON config, then loadingTime, which turns the field's current text (or the
 * current time) into the year-to-second fields and copies them into the select_* fields.
 * initpopupWindows then builds the layout through getLayoutView and shows it. The wheel listeners
 * update only the select_* fields, and the year and month listeners also rebuild the day wheel.
 * The finish button formats the select_* fields with organizeRes, stores the result on the field
 * and dismisses the popup. The format string decides both which wheels appear and the shape of the
 * output text.
 */
package com.valtavan.mobile.report;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.valtavan.mobile.util.GeeznLog;
import com.ixrotor.mobile.inputreport.report.NormalInputReport;
import com.ixrotor.mobile.ui.wheelview.NumericWheelAdapter;
import com.ixrotor.mobile.ui.wheelview.OnWheelChangedListener;
import com.ixrotor.mobile.ui.wheelview.WheelView;
import com.ixrotor.mobile.util.Base64Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class NewQueryStyleCalendar {
	/**报表参数名称*/
	private String titleName = "";
	
	private Context ctx;

	/**
	 * Field whose text seeds the wheels and which receives the chosen value as both text and tag.
	 */
	private TextView tempView;
	// 数字轮子控件
	private WheelView wv_day;

	/**
	 * Starting values parsed from the field; they only set the wheels' initial positions, while
	 * later changes go to the select_* fields.
	 */
	private int day, month, year, hour, minute, second;
	/** 日期显示格式 */
	private String format;
	/** 可选日期的起始年份 */
	private int year_from = 1900;
	/** 可选日期的结束年份 */
	private int year_end = 2200;
	//记录当前滚动条的位置
	private int select_year,select_mouth,select_day,select_hour,select_minute,select_second;
	
	/**
	 * Set only by the input-report constructor, so it is null when the query-filter constructor is
	 * used.
	 */
	private NormalInputReport nor;
	/**
	 * Set only by the query-filter constructor; the popup callbacks check it for null before use.
	 */
	private QueryViewHandler queryviewHandler;

	/** 日期显示格式:年-月-日 */
	public String modeFormat1 = "YYYY-MM-DD";
	/** 日期显示格式:年-月-日 */
	public String modeFormat6 = "yyyy-MM-dd";
	/** 日期显示格式:年-月-日 小时:分钟 */
	public String modeFormat2 = "YYYY-MM-DD JJ:NN";
	/** 日期显示格式:年-月-日 小时:分钟:秒 */
	public String modeFormat3 = "YYYY-MM-DD JJ:NN:SS";
	/** 日期显示格式:年-月-日 小时:分钟:秒 */
	public String modeFormat5 = "yyyy-MM-dd kk:mm:ss";
	/** 日期显示格式:年-月 */
	public String modeFormat4 = "YYYY-MM";
	/** 日期显示格式:年-月 */
	public String modeFormat7 = "yyyy-MM";
	/** 日期显示格式:年 */
	public String modeFormat8 = "yyyy";
	/** 日期显示格式:时：分：秒 kk:mm:ss */
	public String modeFormat9 = "kk:mm:ss";
	private PopupWindow popupWindows;

	/**
	 * Building the object shows the popup right away, because init ends by calling
	 * initpopupWindows.
	 */
	public NewQueryStyleCalendar(
			Context ctx,
			TextView showView,
			QueryViewFilter queryView,
			QueryViewHandler queryviewHandler) {
		super();
		this.ctx = ctx;
		this.tempView = showView;
		this.titleName = queryView.getTitle();
		this.queryviewHandler = queryviewHandler;
		init(queryView.getEditConfig());
	}/**
	 * 录入属性日历
	 */
	public NewQueryStyleCalendar(Context ctx, NormalInputReport nor) {
		super();
		this.ctx = ctx;
		this.nor = nor;
		// titleName stays "" on this path, so the header label is hidden.
		this.tempView = nor.getEditText();
		init(nor.geteC());
	}
	/**
	 * If decoding or JSON parsing fails, the exception is logged and format becomes "", which
	 * selects the six-wheel layout and makes organizeRes return "".
	 */
	private void init(String editConfig){
		JSONObject dataInfo = null;
		try {
			dataInfo = new JSONObject(new String(Base64Util.decode(editConfig)));
		} catch (JSONException e) {
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
		}
		this.format = dataInfo == null ? "" : dataInfo.optString("format");
		
		// loadingTime must run before the popup is built, because getLayoutView positions each
		// wheel from the fields it sets.
		loadingTime(tempView.getText().toString());
		initpopupWindows();
	}
		
	
	/**
	 * 加载日历选中的日期
	 * @param timeVal
	 */
	private void loadingTime(String timeVal) {
		// Chinese unit characters become separators, so year-month-day text with a unit after each
		// number becomes "Y-M-D-", and a trailing separator is ignored by split.
		String time_tag = timeVal.replace("年", "-").replace("月", "-")
				.replace("日", "-").replace("时", ":").replace("分", ":")
				.replace("秒", ":");//换成规定的格式
		String[] ymdhms = null;//year month day hour minute second
		String[] ymd = null;
		String[] hm = null;
		// Only text that begins with the pattern of the field's format (a year, a year-month, a bare
		// time, or otherwise a full yyyy-MM-dd date) passes this check; anything else, including an
		// empty field, falls back to the current date and time below.
		SimpleDateFormat time = new SimpleDateFormat(modeFormat8.equals(format) ? modeFormat8
				: (modeFormat4.equalsIgnoreCase(format) || modeFormat7.equalsIgnoreCase(format)) ? modeFormat7
				: (modeFormat9.equals(format) && !time_tag.contains("-")) ? modeFormat9 : "yyyy-MM-dd");
		// A failed parse clears time_tag, which sends control to the current-time branch below.
		try {
			time.parse(time_tag);
		} catch (ParseException e) {
			time_tag = "";
		}
		if (!"".equals(time_tag)) {
			// Each branch splits on the space between date and time, then on "-" and ":". Only the
			// parts the format needs are read, and the other fields keep their earlier values.
			if (modeFormat1.equalsIgnoreCase(format)||modeFormat6.equalsIgnoreCase(format)) {
				ymdhms = time_tag.split(" ");
				ymd = ymdhms[0].split("-");
				year = Integer.parseInt(ymd[0]);
				month = Integer.parseInt(ymd[1]);
				day = Integer.parseInt(ymd[2]);
			} else if (modeFormat2.equalsIgnoreCase(format)) {
				ymdhms = time_tag.split(" ");
				ymd = ymdhms[0].split("-");
				hm = ymdhms[1].split(":");
				year = Integer.parseInt(ymd[0]);
				month = Integer.parseInt(ymd[1]);
				day = Integer.parseInt(ymd[2]);
				hour = Integer.parseInt(hm[0]);
				minute = Integer.parseInt(hm[1]);
			} else if (modeFormat3.equalsIgnoreCase(format)||modeFormat5.equalsIgnoreCase(format)) {
				ymdhms = time_tag.split(" ");
				ymd = ymdhms[0].split("-");
				hm = ymdhms[1].split(":");
				year = Integer.parseInt(ymd[0]);
				month = Integer.parseInt(ymd[1]);
				day = Integer.parseInt(ymd[2]);
				hour = Integer.parseInt(hm[0]);
				minute = Integer.parseInt(hm[1]);
				second = Integer.parseInt(hm[2]);
			} else if (modeFormat4.equalsIgnoreCase(format)||modeFormat7.equalsIgnoreCase(format)) {
				ymdhms = time_tag.split(" ");
				ymd = ymdhms[0].split("-");
				year = Integer.parseInt(ymd[0]);
				month = Integer.parseInt(ymd[1]);
			} else if (modeFormat8.equals(format)) {
				ymdhms = time_tag.split(" ");
				ymd = ymdhms[0].split("-");
				year = Integer.parseInt(ymd[0]);
			} else if (modeFormat9.equals(format)) {
				ymdhms = time_tag.split(" ");
				// A time-only field may still hold a full date-time; in that case the time part
				// follows the space.
				if(time_tag.contains("-")){
					hm = ymdhms[1].split(":");
					hour = Integer.parseInt(hm[0]);
					minute = Integer.parseInt(hm[1]);
					second = Integer.parseInt(hm[2]);
				}else{
					hm = ymdhms[0].split(":");
					hour = Integer.parseInt(hm[0]);
					minute = Integer.parseInt(hm[1]);
					second = Integer.parseInt(hm[2]);
				}
			}
		} else {
			// Calendar.MONTH counts from 0, hence the +1 to match the 1-based month wheel.
			Calendar calendar = Calendar.getInstance();
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH) + 1;
			day = calendar.get(Calendar.DAY_OF_MONTH);
			hour = calendar.get(Calendar.HOUR_OF_DAY);
			minute = calendar.get(Calendar.MINUTE);
			second = calendar.get(Calendar.SECOND);
		}
		// The select_* fields are the live selection. The wheel listeners change them, and
		// organizeRes reads only them.
		select_year = year;
		select_mouth = month;
		select_day = day;
		select_hour = hour;
		select_minute = minute;
		select_second = second;
	}
	
	private void initpopupWindows() {
		View view = getLayoutView();
		// The popup covers the whole screen; the half-transparent root layout provides the dimmed
		// backdrop.
		popupWindows = new PopupWindow(view);
		popupWindows.setWidth(LayoutParams.FILL_PARENT);
		popupWindows.setHeight(LayoutParams.FILL_PARENT);
		popupWindows.setFocusable(true);
		// A non-null background is what lets a focusable PopupWindow close on an outside touch or
		// the back key.
		popupWindows.setBackgroundDrawable(new BitmapDrawable());
		// 防止虚拟软键盘被弹出菜单遮住
		popupWindows.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		// Every dismissal, whether by the finish button or an outside touch, restores the query
		// body.
		popupWindows.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if(queryviewHandler!=null)
				queryviewHandler.queryBodyRestore();
			}
		});
		popupWindows.showAtLocation(view, Gravity.CENTER, 0, 0);
		// 更新popupWindow的状态
		popupWindows.update();
		// The query body is moved up only after the popup is shown, and the dismiss listener
		// undoes this.
		if(queryviewHandler!=null)
		queryviewHandler.queryBodyMoveTop();
	}
	/**
	 * 生成日历选择页面
	 */
	private View getLayoutView() {
		RelativeLayout calendaLayout = new RelativeLayout(ctx);
		calendaLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		calendaLayout
				.setBackgroundColor( Color.argb(0x80, 0, 0, 0));
		LinearLayout calendaView = new LinearLayout(ctx);
		LayoutParams calenLP = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		calenLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		calendaView.setLayoutParams(calenLP);
		calendaView.setPadding(0, 40, 0, 0);
		calendaView.setOrientation(LinearLayout.VERTICAL);
		calendaLayout.addView(calendaView);
		// 显示的参数名或图标
		LinearLayout showLayout = new LinearLayout(ctx);
		LinearLayout.LayoutParams shLP = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		showLayout.setLayoutParams(shLP);
		showLayout.setBackgroundColor(-1);
		showLayout.setPadding(0, 15, 0, 15);
		calendaView.addView(showLayout);

		// 名称
		TextView showName = new TextView(ctx);
		showName.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1));
		showName.setTextSize(18);
		showName.setPadding(10, 0, 0, 0);
		// INVISIBLE rather than GONE keeps the weight-1 label's space, so the finish button stays
		// at the right edge.
		if("".equals(titleName)){
			showName.setVisibility(View.INVISIBLE);
		}else
		showName.setText(titleName + ":");
		showLayout.addView(showName);
		// 完成按钮
		RoundImageView finishView = new RoundImageView(ctx);
		finishView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		finishView.setPadding(40, 10, 40, 10);
		finishView.setBackgroundColor(-1);
		finishView.setText("完成");
		finishView.setTextSize(18);
		finishView.setTextColor(-1);
		finishView.setBackgroundColor(Color.argb(255, 0, 142, 215));
		showLayout.addView(finishView);
		finishView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// The result is built from the select_* fields, so wheels that were never turned
				// keep the values from loadingTime.
				String val = organizeRes();
				tempView.setTag(val);
				tempView.setText(val);
				// Only the input-report constructor sets nor, so the raw value is pushed to it
				// only in that case.
				if(nor!=null){
					nor.setRealValue(val);
				}
				// Dismissing also fires the OnDismissListener, which restores the query body.
				popupWindows.dismiss();
			}
		});

		// 日历控件
		LinearLayout calenLayout = new LinearLayout(ctx);
		calenLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		calenLayout.setOrientation(LinearLayout.HORIZONTAL);
		calenLayout.setBackgroundColor(Color.argb(255, 0, 142, 215));
		calenLayout.setPadding(3, 3, 3, 3);
		// calenLayout holds the date wheels (or the time wheels for a time-only format);
		// calenLayout2 holds the time row and stays empty unless the full layout is chosen.
		calendaView.addView(calenLayout);
		
		LinearLayout calenLayout2 = new LinearLayout(ctx);
		calenLayout2.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		calenLayout2.setOrientation(LinearLayout.HORIZONTAL);
		calenLayout2.setBackgroundColor(Color.argb(255, 0, 142, 215));
		calenLayout2.setPadding(3, 3, 3, 3);
		calendaView.addView(calenLayout2);
		
		final WheelView wv_year = new WheelView(ctx);
		wv_year.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 2));
		final WheelView wv_mouth = new WheelView(ctx);
		wv_mouth.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 2));
		wv_day = new WheelView(ctx);
		wv_day.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 2));
		final WheelView wv_hours = new WheelView(ctx);
		wv_hours.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 2));
		final WheelView wv_minutes = new WheelView(ctx);
		wv_minutes.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 2));
		final WheelView wv_seconds = new WheelView(ctx);
		wv_seconds.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 2));
		// Here modeFormat4, modeFormat1 and modeFormat6 are matched case-sensitively, while
		// loadingTime and organizeRes compare with equalsIgnoreCase. Each listener is added after
		// setWVparams, so the initial positioning happens before any listener is registered.
		if(modeFormat8.equals(format)){
			calenLayout.addView(wv_year);
			setWVparams(wv_year, "年", year_from, year_end, year);
			wv_year.addChangingListener(onChanger_year);
		}else if(modeFormat4.equals(format)||modeFormat7.equalsIgnoreCase(format)){
			calenLayout.addView(wv_year);
			setWVparams(wv_year, "年", year_from, year_end, year);
			wv_year.addChangingListener(onChanger_year);
			calenLayout.addView(wv_mouth);
			setWVparams(wv_mouth, "月", 1, 12, month);
			wv_mouth.addChangingListener(onChanger_mouth);
		}else if(modeFormat1.equals(format)||modeFormat6.equals(format)){
			calenLayout.addView(wv_year);
			setWVparams(wv_year, "年", year_from, year_end, year);
			wv_year.addChangingListener(onChanger_year);
			calenLayout.addView(wv_mouth);
			setWVparams(wv_mouth, "月", 1, 12, month);
			wv_mouth.addChangingListener(onChanger_mouth);
			calenLayout.addView(wv_day);
			// The day wheel starts at 1 to 31 whatever the month. It is cut to the month's length
			// only once the year or month wheel is turned.
			setWVparams(wv_day, "日", 1, 31, day);
			wv_day.addChangingListener(onChanger_day);
		}else if(modeFormat9.equals(format)){
			calenLayout.addView(wv_hours);
			calenLayout.addView(wv_minutes);
			calenLayout.addView(wv_seconds);
			setWVparams(wv_hours, "时", 0, 23, hour);
			wv_hours.addChangingListener(onChanger_hour);
			setWVparams(wv_minutes, "分", 0, 59, minute);
			wv_minutes.addChangingListener(onChanger_minutes);
			setWVparams(wv_seconds, "秒", 0, 59, second);
			wv_seconds.addChangingListener(onChanger_seconds);
		}else{
			calenLayout.addView(wv_year);
			setWVparams(wv_year, "年", year_from, year_end, year);
			wv_year.addChangingListener(onChanger_year);
			calenLayout.addView(wv_mouth);
			setWVparams(wv_mouth, "月", 1, 12, month);
			wv_mouth.addChangingListener(onChanger_mouth);
			calenLayout.addView(wv_day);
			calenLayout2.addView(wv_hours);
			calenLayout2.addView(wv_minutes);
			calenLayout2.addView(wv_seconds);
			setWVparams(wv_day, "日", 1, 31, day);
			wv_day.addChangingListener(onChanger_day);
			setWVparams(wv_hours, "时", 0, 23, hour);
			wv_hours.addChangingListener(onChanger_hour);
			setWVparams(wv_minutes, "分", 0, 59, minute);
			wv_minutes.addChangingListener(onChanger_minutes);
			setWVparams(wv_seconds, "秒", 0, 59, second);
			wv_seconds.addChangingListener(onChanger_seconds);
		}
		return calendaLayout;
	}

	/**
	 * 整理日历选择的结果
	 * @return
	 */
	protected String organizeRes() {
		// Each part below 10 gets a leading zero; for example, month 5 and day 7 give "-05-07". A
		// format matched by no branch returns "".
		String date_time = "";
		if (modeFormat1.equalsIgnoreCase(format)||modeFormat6.equalsIgnoreCase(format)) {
			date_time += select_year + "-";
			if (select_mouth < 10) {
				date_time += "0";
			}
			date_time += select_mouth + "-";
			if (select_day < 10) {
				date_time += "0";
			}
			date_time += select_day;
		} else if (modeFormat2.equalsIgnoreCase(format)) {
			date_time += select_year + "-";
			if (select_mouth < 10) {
				date_time += "0";
			}
			date_time += select_mouth + "-";
			if (select_day < 10) {
				date_time += "0";
			}
			date_time += select_day;
			date_time += " ";
			if (select_hour < 10) {
				date_time += "0";
			}
			date_time += select_hour + ":";
			if (select_minute < 10) {
				date_time += "0";
			}
			date_time += select_minute;
		} else if (modeFormat3.equalsIgnoreCase(format)||modeFormat5.equalsIgnoreCase(format)) {
			date_time += select_year + "-";
			if (select_mouth < 10) {
				date_time += "0";
			}
			date_time += select_mouth + "-";
			if (select_day < 10) {
				date_time += "0";
			}
			date_time += select_day;
			date_time += " ";
			if (select_hour < 10) {
				date_time += "0";
			}
			date_time += select_hour + ":";
			if (select_minute < 10) {
				date_time += "0";
			}
			date_time += select_minute + ":";
			if (select_second < 10) {
				date_time += "0";
			}
			date_time += select_second;
		} else if (modeFormat4.equalsIgnoreCase(format)||modeFormat7.equalsIgnoreCase(format)) {
			date_time += select_year + "-";
			if (select_mouth < 10) {
				date_time += "0";
			}
			date_time += select_mouth;
		} else if (modeFormat8.equals(format)) {
			// Year-only output has no padding, so the text is the number as stored.
			date_time += select_year;
		} else if (modeFormat9.equals(format)) {
			if (select_hour < 10) {
				date_time += "0";
			}
			date_time += select_hour + ":";
			if (select_minute < 10) {
				date_time += "0";
			}
			date_time += select_minute + ":";
			if (select_second < 10) {
				date_time += "0";
			}
			date_time += select_second;
		}
		return date_time;
	}

	/**
	 * Gives the wheel the numbers from..end, makes it wrap around, labels it with the unit
	 * character and selects value.
	 */
	public void setWVparams(WheelView wv, String title, int from, int end,
			int value) {
		wv.setAdapter(new NumericWheelAdapter(from, end));
		wv.setCyclic(true);
		wv.setLabel(title);
		// The wheel position is an index from the start of the range; for example, day 15 on a
		// 1-based wheel is index 14, and minute 30 on a 0-based wheel is index 30.
		wv.setCurrentItem(value - from);
	}

	/** 年 */
	public OnWheelChangedListener onChanger_year = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// The index is turned back into a year by adding the same year_from that setWVparams
			// subtracted.
			select_year = year_from + newValue;
			changeMaxDayByYearAndMonthSelect();
		}
	};
	/** 月份 */
	public OnWheelChangedListener onChanger_mouth = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Month and day wheels start at 1, so index + 1 gives the value. The hour, minute and
			// second wheels below start at 0, so they add 0.
			select_mouth = (newValue + 1);
			changeMaxDayByYearAndMonthSelect();
		}
	};
	/** 日 */
	public OnWheelChangedListener onChanger_day = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			select_day =(newValue + 1);
		}
	};
	/** 时 */
	public OnWheelChangedListener onChanger_hour = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			select_hour = (newValue + 0);
		}
	};
	/** 分 */
	public OnWheelChangedListener onChanger_minutes = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			select_minute = newValue + 0;
		}
	};
	/** 秒 */
	public OnWheelChangedListener onChanger_seconds = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			select_second = newValue + 0;
		}
	};
	/**
	 * 根据年和月更新日的数量
	 */
	private void changeMaxDayByYearAndMonthSelect(){
		// wv_day is created in getLayoutView for every format, even when it is not added to the
		// layout, so a year-only layout still rebuilds a hidden day wheel.
		if(wv_day != null){
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, select_year);
			calendar.set(Calendar.MONTH, select_mouth-1);
			// Setting the day to 1 before changing the month keeps a selected day such as 31 from
			// pushing the calendar into the next month.
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			// roll changes only the day field, so stepping back from day 1 wraps to that same
			// month's last day; for example, month 2 in a leap year yields 29.
			calendar.roll(Calendar.DAY_OF_MONTH, - 1); 
			int maxDate = calendar.get(Calendar.DAY_OF_MONTH); 
			// Rebuilds the day wheel with 1 to maxDate and keeps the chosen day, held within the month.
			setWVparams(wv_day, "日", 1, maxDate, Math.min(select_day, maxDate));
		}
	}
}

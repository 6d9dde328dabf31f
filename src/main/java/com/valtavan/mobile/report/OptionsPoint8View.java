/*
 * Shows a full-height option picker popup as soon as it is constructed, and writes the choice back
 * into the edit text of the given NormalInputReport. The constructor stores its inputs and calls
 * initpopupWindows, which builds the view tree through getLayoutView and shows it at once.
 * getLayoutView adds one QueryOptionsView per display item, tagged with the matching real value,
 * and pre-checks those whose text already appears in the edit text. Each tap goes to
 * optionOnClickListener, which updates the edit text and nor on every change.
 */
package com.valtavan.mobile.report;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtavan.mobile.util.IconFontUtil;
import com.ixrotor.mobile.inputreport.report.NormalInputReport;
import com.ixrotor.mobile.service.ReportProperty;
import com.ixrotor.mobile.util.DipUtil;

import java.util.List;

public class OptionsPoint8View {
	private EditText et;
	private PopupWindow popupWindows;
	private AutoLineFeedLayout autoBreakLin;
	private Activity context;
	/**
	 * 0 means single choice; any other value takes the multi-choice paths, but only 1 adds the
	 * confirm button.
	 */
	private int isMulti;
	private NormalInputReport nor;
	/**
	 * Parallel to listItems by index: realItems.get(i) is the value stored for the option showing
	 * listItems.get(i), so it must hold at least as many entries.
	 */
	private List<String> realItems;
	private List<String> listItems;
	
	public OptionsPoint8View(Context context,int type,NormalInputReport nor,List<String> realItems,List<String> listItems) {
		this.context=(Activity) context;
		this.isMulti=type;
		this.nor=nor;
		// Read in the constructor because getLayoutView uses its current text to decide which
		// options start checked.
		this.et=nor.getEditText();
		this.realItems=realItems;
		this.listItems=listItems;
		initpopupWindows();
	}
	
	private void initpopupWindows() {
		View view = getLayoutView();
		popupWindows = new PopupWindow(view);
		popupWindows.setWidth(LayoutParams.MATCH_PARENT);
		// Height is the screen minus the notification bar, and the popup is shown centred and
		// shifted down by that same bar height, so it covers the area below the bar.
		popupWindows.setHeight(ReportProperty.getInstance().getDeviceHeight(context)-ReportProperty.getInstance().getDeviceNotificationBarHeight(context));
		popupWindows.setFocusable(true);
		popupWindows.setBackgroundDrawable(new BitmapDrawable());
		popupWindows.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindows.showAtLocation(view, Gravity.CENTER, 0,ReportProperty.getInstance().getDeviceNotificationBarHeight(context));
	}
	
	private View getLayoutView() {
		LinearLayout lin = new LinearLayout(context);
		lin.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		lin.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout query_title = new LinearLayout(context);
		query_title.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DipUtil.dip2px(context, 60)));
		query_title.setOrientation(LinearLayout.HORIZONTAL);
		query_title.setBackgroundColor(0xFF0A589A);//标题背景颜色
		query_title.setGravity(Gravity.CENTER);
		lin.addView(query_title);		
		
		
		RelativeLayout backLayout = new RelativeLayout(context);
		LinearLayout.LayoutParams backLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backLP.leftMargin=DipUtil.dip2px(context, 8);
		backLP.rightMargin=DipUtil.dip2px(context, 8);
		backLayout.setLayoutParams(backLP);
		IconFontUtil.getInstance().createVectorView(context, backLayout, 22, "gezico_m_fanhuinew", "#FFFFFF");
		backLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupWindows.dismiss();
			}
		});
		query_title.addView(backLayout);
		
		
		
		TextView title = new TextView(context);
		title.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT,1));
		title.setText("选择");	
		title.setSingleLine(true);
		title.setTextSize(18);	
		title.setTextColor(Color.WHITE);	
		title.setGravity(Gravity.CENTER_VERTICAL);
		query_title.addView(title);
		
		TextView line = new TextView(context);
		line.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
		line.setBackgroundColor(0xFF0B6293);
		lin.addView(line);
		
		
		LinearLayout dataLin=new LinearLayout(context);
		dataLin.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0,1));
		dataLin.setOrientation(LinearLayout.VERTICAL);
		dataLin.setPadding(10, 10, 11, 10);
		dataLin.setBackgroundColor(Color.WHITE);
		lin.addView(dataLin);
		
		
		autoBreakLin=new AutoLineFeedLayout(context);
		autoBreakLin.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		dataLin.addView(autoBreakLin);

		for(int i=0;i<listItems.size();i++){
			QueryOptionsView optionsView=new QueryOptionsView(context);
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(5, 5, 5, 5);
			optionsView.setLayoutParams(lp);
			optionsView.setPadding(15, 15, 15, 15);
			optionsView.setTextSize(18);
			optionsView.setTextColor(0xFF2A2A2A);
			optionsView.setOnClickListener(new optionOnClickListener());
			
			optionsView.setText(listItems.get(i));
			optionsView.setTag(realItems.get(i));
			autoBreakLin.addView(optionsView);
			
			// Mark the options already present in the edit text as selected
			String showVal=et.getText().toString();
			if(!"".equals(showVal)){
				if(isMulti==0){
					if(listItems.get(i).equals(showVal)){
						optionsView.setBackgroundColor(0xFF008ED7);
						optionsView.setCheckd(true);
						optionsView.setTextColor(0xFFFFFFFF);
					}
				}else{
					String[] values=showVal.split(",");
					for(int j=0;j<values.length;j++){
						if(listItems.get(i).equals(values[j])){
							optionsView.setBackgroundDrawable(QueryStyleTool.getInstance().draw9patch(context, "otherImage/gezquery_option_more.9.png"));
							// Padding is set again after the 9-patch background because a
							// background drawable can replace the view's padding with its own.
							optionsView.setPadding(15, 15, 15, 15);
							optionsView.setCheckd(true);
						}
					}
				}
			}
		}
		
		// The confirm button only closes the popup, since in multi mode every tap has already
		// written the edit text.
		if(isMulti==1){
		LinearLayout bottomLayout = new LinearLayout(context);
		bottomLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DipUtil.dip2px(context, 50)));
		bottomLayout.setBackgroundColor(0xFF0267AD);
		dataLin.addView(bottomLayout);
			
		TextView bottomView=new TextView(context);
		LinearLayout.LayoutParams botLP=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		botLP.setMargins(1, 1, 1, 1);
		bottomView.setLayoutParams(botLP);
		bottomView.setText("确认");
		bottomView.setTextColor(Color.WHITE);
		bottomView.setTextSize(22);
		bottomView.setGravity(Gravity.CENTER);
		bottomView.setBackgroundColor(0xFF0A589A);
		bottomView.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				popupWindows.dismiss();
			}
		});
		bottomLayout.addView(bottomView);
		}
		return lin;
	}
	
	class optionOnClickListener implements OnClickListener{
		@Override
		public void onClick(View arg0) {
			String showVal="";
			String realVal="";
			QueryOptionsView tempView=(QueryOptionsView)arg0;
			int childCount=autoBreakLin.getChildCount();
			
			// Single mode: the first checked option found is reset to the unselected colours and,
			// unless it is the tapped one, unchecked; the loop stops there because at most one
			// option is checked in this mode.
			if(isMulti==0){
				for(int j=0;j<childCount;j++){
					QueryOptionsView optionView=(QueryOptionsView) autoBreakLin.getChildAt(j);
					if(optionView.ischeckd()){
						optionView.setBackgroundColor(Color.WHITE);
						optionView.setTextColor(0xFF2A2A2A);
						if(tempView!=optionView){
							optionView.setCheckd(false);
						}
						break;
					}
				}
				// If the tapped option was already the checked one, it is unchecked and showVal
				// and realVal stay empty, so the edit text is cleared and the popup stays open;
				// otherwise it becomes the only selection and the popup closes.
				if(tempView.ischeckd()){
					tempView.setCheckd(false);
				}else{
					tempView.setBackgroundColor(0xFF008ED7);
					tempView.setCheckd(true);
					tempView.setTextColor(0xFFFFFFFF);
					showVal=tempView.getText().toString();
					realVal=(String) tempView.getTag();
					popupWindows.dismiss();
				}
			}else{
				// Only the tapped option is reset to white; after toggling, every option still
				// checked gets the selected background again, so a just-unchecked option stays
				// white.
				tempView.setBackgroundColor(Color.WHITE);
				if(tempView.ischeckd()){
					tempView.setCheckd(false);
				}else{
					tempView.setCheckd(true);
				}

				for(int j=0;j<childCount;j++){
					QueryOptionsView optionView=(QueryOptionsView) autoBreakLin.getChildAt(j);
					if(optionView.ischeckd()){
						optionView.setBackgroundDrawable(QueryStyleTool.getInstance().draw9patch(context, "otherImage/gezquery_option_more.9.png"));
						optionView.setPadding(15, 15, 15, 15);
						// Example: with A (tag a) and C (tag c) checked, the loop builds "A," then
						// "A,C,"; the trim below leaves "A,C" and "a,c". With nothing checked both
						// stay empty and no trim runs.
						showVal+=optionView.getText().toString()+",";
						realVal+=optionView.getTag().toString()+",";
					}
				}
				if(showVal.lastIndexOf(",")!=-1){
					showVal=showVal.substring(0, showVal.length()-1);
					realVal=realVal.substring(0, realVal.length()-1);					
				}
			}
			
			// The real value goes into the edit text's tag and into nor, while the edit text shows
			// the display text.
			et.setTag(realVal);  
			et.setText(showVal);

			if(nor!=null){
				 nor.setRealValue(realVal);		
			 }
		}
	}
}

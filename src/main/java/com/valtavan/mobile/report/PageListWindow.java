/*
 * Builds a grid of numbered page buttons, eight per row, and shows it as a drop-down popup for
 * jumping to a page. The constructor fills the grid once; showPageList wraps it in a new
 * PopupWindow below a given view. A tap on a page number closes the popup and passes the chosen
 * page and the total count to the QuickTurnPageListener as a JSON string.
 */
package com.valtavan.mobile.report;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.valtavan.mobile.listener.QuickTurnPageListener;
import com.ixrotor.mobile.util.DipUtil;

public class PageListWindow {

	private LinearLayout container = null;
	private Activity activity = null;
	private QuickTurnPageListener quickTurnPageListener=null;
	private PopupWindow popWindow = null;
	
	private int pageCount = 1;
	private int currentPage=1;
	
	public PageListWindow(Activity ac,int pageCount,int currentPage) {
		activity = ac;
		this.pageCount = pageCount;
		this.currentPage=currentPage;
		
		initPageListView();
	}

	private void initPageListView() {
		container = new LinearLayout(activity);
		 LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		 container.setLayoutParams(containerParams);
		 container.setOrientation(LinearLayout.VERTICAL);
		 container.setBackgroundColor(-1);
		 
		 // Eight page buttons per row
		 int count = pageCount / 8;
		 if (pageCount % 8 > 0) {
			 count++;
		 }
		 int page=0;
		 for (int i = 0; i < count; i++) {
			 LinearLayout rowLayout = new LinearLayout(activity);
			 rowLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, DipUtil.dip2px(activity, 40)));
			 rowLayout.setOrientation(LinearLayout.HORIZONTAL);
			 container.addView(rowLayout);
			 // Cells past pageCount are blank fillers without a click listener, so the last row
			 // keeps eight equal widths; with 19 pages, 17 to 19 are followed by five fillers.
			 for (int j = 0; j < 8; j++) {
				if(page<pageCount){
				 page+=1;
				 TextView pageView = new TextView(activity);
				 LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
				 lp.setMargins(1,1,1,1);
				 // Edge cells drop their outer margin so each row reaches both sides of the popup.
				 if(j==0){
					 lp.setMargins(0,1,1,1);
				 }
				 if(j==7){
					 lp.setMargins(1,1,0,1);
				 }
				 pageView.setLayoutParams(lp);
				 pageView.setText(page+"");
				 pageView.setGravity(Gravity.CENTER);
				 if(currentPage==page){
					 pageView.setBackgroundColor(0xFF8ABAE2);
				 }else{
					 pageView.setBackgroundColor(0xFF3A8AC9);
				 }
				 pageView.setTextColor(-1);
				 pageView.setTextSize(18);
				 pageView.setOnClickListener(new PageOnClickListener());
				 rowLayout.addView(pageView);
				}else{
					TextView pageView = new TextView(activity);
					pageView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
					pageView.setBackgroundColor(0xFF3A8AC9);
					rowLayout.addView(pageView);
				}
			 }
		 }
	}

	 public void showPageList(View parentView,final View pageView) {
		 popWindow = new PopupWindow(container);
		 popWindow.setWidth(LayoutParams.MATCH_PARENT);
		 popWindow.setHeight(LayoutParams.WRAP_CONTENT);
		 popWindow.setOutsideTouchable(true);
		 popWindow.setFocusable(true);
		 popWindow.setBackgroundDrawable(new BitmapDrawable());
		 popWindow.showAsDropDown(parentView);
		 popWindow.setOnDismissListener(new OnDismissListener() {
			 public void onDismiss() {
				 // Restores the colour of the view that opened the list whenever the popup closes,
				 // however it is closed.
				 pageView.setBackgroundColor(0xFF0A589A);
		 }
	 });
	}

	class PageOnClickListener implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			TextView tempView = (TextView) arg0;
			tempView.setBackgroundColor(Color.RED);
			String page=tempView.getText().toString();
			if (popWindow != null && popWindow.isShowing()) {
				popWindow.dismiss();
			}
			if (quickTurnPageListener != null) {
				// Example: tapping 3 of 19 pages sends {"currentPage":"3","pageCount":"19"}. With
				// no listener set, a tap only closes the popup.
				String info = "{\"currentPage\":\"" + page + "\",\"pageCount\":\"" + pageCount + "\"}";
				quickTurnPageListener.onQuickTurnPage(info);
			}
		}

	}

	public QuickTurnPageListener getQuickTurnPageListener() {
		return quickTurnPageListener;
	}

	public void setQuickTurnPageListener(
			QuickTurnPageListener quickTurnPageListener) {
		this.quickTurnPageListener = quickTurnPageListener;
	}

}

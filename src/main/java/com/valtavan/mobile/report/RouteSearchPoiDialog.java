/*
 * Shows a full-screen translucent popup listing either POI search results or geocoded addresses,
 * and reports the tapped entry to a caller-supplied listener. Each constructor stores its list,
 * wraps it in the matching adapter, and then builds and shows the popup, so the window is on
 * screen before the constructor returns. The flag field picks the mode: 0 uses the POI list with a
 * title bar and cancel button, and any other value uses the address list alone. Callers must
 * register the listener for the chosen mode, through the matching setOnListClickListener overload,
 * before the user taps an item.
 */
package com.valtavan.mobile.report;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;

import java.util.List;

/**
 * 
 * 途经点弹出框
 */
public class RouteSearchPoiDialog {
	/**
	 * Built once in initpopupWindows and closed by both the cancel button and an item tap.
	 */
	private PopupWindow popupWindows;
	private Context context;
	private OnListItemClick mOnClickListener;
	private OnLocalListItemClick mOnLocalClickListener;
	private RouteSearchAdapter adapter;
	private LocalAdapter localAdapter;
	private List<PoiItem> poiItems;
	private List<GeocodeAddress> addressList;
	private TextView titleName;
	/**
	 * Read by initView and by the item click handler, so it must be set before initpopupWindows
	 * runs, which the address constructor does.
	 */
	private int flag = 0; // 0：显示poi列表，其他：显示地址列表

	/**
	 * 构造函数
	 */
	public RouteSearchPoiDialog(Context context, List<PoiItem> poiItems) {
		this.poiItems = poiItems;
		this.context = context;
		this.adapter = new RouteSearchAdapter(context, poiItems);
		// flag keeps its default of 0 here, so initView wires the POI adapter and shows the title
		// and cancel bar.
		initpopupWindows();
	}

	/**
	 * 构造函数
	 */
	public RouteSearchPoiDialog(Context context,
			List<GeocodeAddress> addressList, int flag) {
		this.addressList = addressList;
		this.flag = flag;
		this.context = context;
		this.localAdapter = new LocalAdapter(context, addressList);
		initpopupWindows();
	}

	/**
	 * 初始化弹出框
	 */
	private void initpopupWindows() {
		View view = initView();
		popupWindows = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		popupWindows.setFocusable(true);
		popupWindows.setBackgroundDrawable(new BitmapDrawable()); // 响应返回键必须的语句。
		popupWindows.update();
		
		// The popup is shown at once, centred with no offset; because it fills the parent, its
		// half-transparent backdrop covers whatever lies behind it.
		popupWindows.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	/**
	 * 弹出框内容填充
	 */
	private View initView() {
		// Builds the view tree in code. A vertical container is split into top, body and below
		// bands, the body is split horizontally into left, middle and right cells, and only the
		// middle cell holds content.
		LinearLayout contain = new LinearLayout(context);
		LinearLayout.LayoutParams containcp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		contain.setLayoutParams(containcp);
		// 0x80000000 is half-transparent black, which dims what lies behind the popup.
		contain.setBackgroundColor(0x80000000);
		contain.setOrientation(LinearLayout.VERTICAL);

		{
			LinearLayout top = new LinearLayout(context);
			// Every child uses FILL_PARENT plus a weight, which makes LinearLayout share out
			// negative leftover space, so a larger weight gives a smaller size. With weights 7, 1
			// and 7 (total 15), each child starts at the full height P and the excess 2P is taken
			// back by weight, so the top and below bands end at P/15 each and the body at 13P/15.
			// The left, middle and right cells split the width the same way.
			LinearLayout.LayoutParams topcp = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 7);
			top.setLayoutParams(topcp);
			top.setOrientation(LinearLayout.VERTICAL);
			contain.addView(top);

			LinearLayout body = new LinearLayout(context);
			LinearLayout.LayoutParams bodycp = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
			body.setLayoutParams(bodycp);
			body.setOrientation(LinearLayout.HORIZONTAL);
			contain.addView(body);

			{
				LinearLayout left = new LinearLayout(context);
				LinearLayout.LayoutParams leftcp = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 7);
				left.setLayoutParams(leftcp);
				left.setOrientation(LinearLayout.VERTICAL);
				body.addView(left);

				LinearLayout middle = new LinearLayout(context);
				LinearLayout.LayoutParams middlecp = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
				middle.setLayoutParams(middlecp);
				middle.setOrientation(LinearLayout.VERTICAL);
				body.addView(middle);

				{
					titleName = new TextView(context);

					// The same inverse weighting applies inside the middle column of height H. The
					// title and cancel bar (weight 4 each) come out at about H/9 each, the list
					// (weight 1) at about 7H/9, and the 2-pixel line has a fixed height and no
					// weight.
					LinearLayout.LayoutParams titleNamecp = new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
							4);

					titleName.setLayoutParams(titleNamecp);
					titleName.setPadding(10, 0, 0, 0);
					titleName.setGravity(Gravity.CENTER_VERTICAL);
					titleName.setTextSize(20);
					titleName.setTextColor(0xff666666);
					titleName.setBackgroundColor(0xffe7e7e7);
					titleName.setPadding(10, 0, 0, 0);

					TextView line = new TextView(context);
					LinearLayout.LayoutParams linecp = new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, 2);
					line.setLayoutParams(linecp);
					line.setBackgroundColor(0xff5284ae);

					ListView listView = new ListView(context);
					LinearLayout.LayoutParams listcp = new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
							1);
					listView.setLayoutParams(listcp);
					listView.setCacheColorHint(0);
					listView.setDivider(new ColorDrawable(0xffe6e6e6));
					listView.setDividerHeight(1);
					listView.setBackgroundColor(0xffeeeeee);

					TextView cancle = new TextView(context);
					LinearLayout.LayoutParams canclecp = new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
							4);
					cancle.setLayoutParams(canclecp);
					cancle.setText("取消");
					cancle.setTextColor(Color.WHITE);
					cancle.setTextSize(20);
					cancle.setBackgroundColor(0xff4c84c2);
					cancle.setGravity(Gravity.CENTER);
					cancle.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							dismiss();
						}
					});

					// The adapter choice mirrors the flag; in address mode the POI adapter is null
					// and never set.
					if (flag == 0) {
						listView.setAdapter(adapter);
					} else {
						listView.setAdapter(localAdapter);
					}
					listView.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The popup is dismissed first, so it is already closed by the time
							// the listener runs.
							dismiss();
							if (flag == 0) {
								// position indexes straight into the list the adapter was built
								// from, so tapping the third row (position 2) passes
								// poiItems.get(2).
								mOnClickListener.onListItemClick(
										RouteSearchPoiDialog.this,
										poiItems.get(position));
							} else {
								mOnLocalClickListener.onListItemClick(
										RouteSearchPoiDialog.this,
										addressList.get(position));
							}
						}

					});
					// In address mode only the list is added, so the title and cancel button are
					// created but never shown.
					if (flag == 0) {
						middle.addView(titleName);
						middle.addView(line);
						middle.addView(listView);
						middle.addView(cancle);
					} else {
						middle.addView(listView);
					}
				}

				LinearLayout right = new LinearLayout(context);
				LinearLayout.LayoutParams rightcp = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 7);
				right.setLayoutParams(rightcp);
				right.setOrientation(LinearLayout.VERTICAL);
				body.addView(right);
			}

			LinearLayout below = new LinearLayout(context);
			LinearLayout.LayoutParams belowcp = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 7);
			below.setLayoutParams(belowcp);
			below.setOrientation(LinearLayout.VERTICAL);
			contain.addView(below);
		}

		return contain;
	}

	/**
	 * Shared by the cancel button and the item click handler.
	 */
	private void dismiss() {
		popupWindows.dismiss();
	}

	/**
	 * The two overloads are told apart by listener type; the item click handler calls only the one
	 * that matches the flag.
	 */
	public void setOnListClickListener(OnListItemClick listener) {
		mOnClickListener = listener;
	}
	
	public void setOnListClickListener(OnLocalListItemClick listener) {
		mOnLocalClickListener = listener;
	}

	/**
	 * poi选择接口
	 * 
	 */
	public interface OnListItemClick {
		/**
		 * Called after the popup has closed, with the POI that was tapped in POI mode.
		 */
		public void onListItemClick(RouteSearchPoiDialog dialog,
				PoiItem poiItem);

	}
	
	/**
	 * Address-mode counterpart, called after the popup has closed with the tapped GeocodeAddress.
	 */
	public interface OnLocalListItemClick {
		public void onListItemClick(RouteSearchPoiDialog dialog,
				GeocodeAddress poiItem);

	}

	/**
	 * titleName is created in both modes, but it is attached to the popup only in POI mode, so the
	 * text is visible only there.
	 */
	public void setTitle(String popTitle) {
		titleName.setText(popTitle);
	}
}

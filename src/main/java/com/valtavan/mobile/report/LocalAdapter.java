package com.valtavan.mobile.report;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.geocoder.GeocodeAddress;

import java.util.List;

public class LocalAdapter extends BaseAdapter {

	// 地址结果列表
	private List<GeocodeAddress> poiItems = null;

	private Context context;

	public LocalAdapter(Context context, List<GeocodeAddress> poiItems) {
		this.context = context;
		this.poiItems = poiItems;
	}

	// 得到地址的个数
	public int getCount() {
		return poiItems.size();
	}

	// 根据游标获取对象
	public Object getItem(int position) {
		return position;
	}

	// 根据游标定位对象ID
	public long getItemId(int position) {
		return position;
	}

	// 根据ID和游标获取视图对象
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = listItem();
		}
		TextView poiAddress = (TextView) convertView.findViewById(259);// 对应listItem中设置的ID
		poiAddress.setText(poiItems.get(position).getFormatAddress());
		return convertView;
	}

	// 根据模板重新对布局赋值
	private View listItem() {

		LinearLayout Layout = new LinearLayout(context);
		// 设置布局高与宽
		Layout.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		// 设置布局垂直排布
		Layout.setOrientation(LinearLayout.VERTICAL);

		TextView line = new TextView(context);

		line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1));
		line.setBackgroundColor(0xfff5f5f5);
		Layout.addView(line);

		TextView poiAddress = new TextView(context);

		poiAddress.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		poiAddress.setPadding(15, 10, 0, 10);

		poiAddress.setGravity(Gravity.CENTER_VERTICAL);

		poiAddress.setId(259);

		poiAddress.setTextColor(0xff464646);

		Layout.addView(poiAddress);

		return Layout;
	}

}

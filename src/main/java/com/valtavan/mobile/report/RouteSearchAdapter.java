/*
 * Adapts a list of PoiItem search results for a list view, with one row per item showing its title
 * and an "地址:" address line. getView reuses recycled rows and otherwise builds a new one with
 * listItem. It finds the two text views by the ids 258 and 259, which listItem assigns, so the ids
 * in both methods must stay the same. getCount reads the list size, while getItem and getItemId
 * both return the position itself.
 */
package com.valtavan.mobile.report;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;

import java.util.List;

/**
 * AMapV2依赖类。
 *
 */
public class RouteSearchAdapter extends BaseAdapter{

	private List<PoiItem> poiItems = null;
	private Context context;

	/**
	 * The list is kept as passed and read on every getCount and getView call; it must not be null,
	 * or getCount throws.
	 */
	public RouteSearchAdapter(Context context ,List<PoiItem> poiItems) {
		this.context = context;
		this.poiItems = poiItems;
	}

	@Override
	public int getCount() {
		return poiItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the PoiItem; callers wanting the item must look it up in the
		// list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is built only when the list view has none to recycle; recycled rows already
		// hold both text views.
		if(convertView ==  null){
			convertView = listItem();
		}
		TextView PoiName =(TextView) convertView.findViewById(258);
		TextView poiAddress = (TextView)convertView.findViewById(259);
		PoiName.setText(poiItems.get(position).getTitle());
		String address;
		// A null snippet shows the fixed text "中国" instead, so the address line is never left
		// blank.
		if(poiItems.get(position).getSnippet() != null){
			address = poiItems.get(position).getSnippet();
		}else{
			address = "中国";
		}
		poiAddress.setText("地址:" + address);
		return convertView;
	}
	
	private View listItem(){
		LinearLayout Layout = new LinearLayout(context);
		Layout.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT));
		Layout.setOrientation(LinearLayout.VERTICAL);
		
		// A one-pixel-high TextView with a light grey background draws the divider at the top of
		// each row.
		TextView line = new TextView(context);
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT , 1);
		line.setLayoutParams(lineParams);
		line.setBackgroundColor(0xfff5f5f5);
		Layout.addView(line);
		
		TextView poiName = new TextView(context);
		LinearLayout.LayoutParams PoiDeviceNameParmas = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		poiName.setLayoutParams(PoiDeviceNameParmas);
		poiName.setSingleLine(true);
		poiName.setPadding(15, 10, 0, 0);
		poiName.setGravity(Gravity.CENTER_VERTICAL);
		// This id and 259 below are the ids getView looks up with findViewById.
		poiName.setId(258);
		poiName.setTextSize(16);
		poiName.setTextColor(0xff000000);
		Layout.addView(poiName);

		TextView poiAddress = new TextView(context);
		LinearLayout.LayoutParams poiAddressParmas = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		poiAddress.setLayoutParams(poiAddressParmas);
		poiAddress.setSingleLine(true);
		poiAddress.setPadding(15, 10, 0, 0);
		poiAddress.setGravity(Gravity.CENTER_VERTICAL);
		poiAddress.setId(259);
		poiAddress.setTextColor(0xff464646);
		Layout.addView(poiAddress);

		return Layout;
	}

}

/*
 * Binds a list of IconifiedText entries to ListView rows, inflating the row layout once per
 * recycled view and restyling it for each position. Each entry's numeric rInfo string picks one of
 * three looks: directory rows, one group of report kinds, and another group that can show an
 * offline-input marker. Layout and view ids are looked up by type and name through
 * GeeznResourceInflater.
 */
package com.valtavan.mobile.directory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtavan.mobile.util.GeeznResourceInflater;
import com.valtavan.mobile.util.IconFontUtil;

import java.util.List;

public class directoryAdapter extends BaseAdapter {

	/**
	 * Remember our context so we can use it when constructing views.
	 */
	public Context context;

	public List<IconifiedText> directoryEntries;

	public LayoutInflater inflater;

	public directoryAdapter(Context context, List<IconifiedText> directoryEntries) {
		super();
		this.context = context;
		this.directoryEntries = directoryEntries;
		inflater = LayoutInflater.from(this.context);
	}

	public int getCount() {
		return directoryEntries.size();
	}

	public Object getItem(int position) {
		return directoryEntries.get(position);
	}

	/**
	 * The position doubles as the id, so an id stays tied to an entry only while the list is not
	 * reordered.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder = null;

		// Child views are found once, when a row is first inflated, and kept in a HolderView tag.
		// Recycled rows therefore skip the name lookups and findViewById calls.
		if (convertView == null) {
			convertView = inflater.inflate(GeeznResourceInflater.getResourceIDByValue(context,"layout","gez_file_list_item"), null);
			
			holder = new HolderView();
			holder.file_img = (ImageView) convertView.findViewById(GeeznResourceInflater.getResourceIDByValue(context,"id","file_img"));
			holder.report_name=(TextView) convertView.findViewById(GeeznResourceInflater.getResourceIDByValue(context,"id","report_name"));
			holder.offlineinput_img= (ImageView) convertView.findViewById(GeeznResourceInflater.getResourceIDByValue(context,"id","offlineinput_img"));
			holder.report_next= (RelativeLayout) convertView.findViewById(GeeznResourceInflater.getResourceIDByValue(context,"id","report_next"));
			// The arrow icon is drawn into report_next only here, at inflation, so a recycled row
			// keeps the icon it already has.
			IconFontUtil.getInstance().createVectorView(context,holder.report_next,22,"gezico_m_houyiye","#25549B");
			holder.header_main=(LinearLayout) convertView.findViewById(GeeznResourceInflater.getResourceIDByValue(context,"id","header_main"));
			holder.list_up=(TextView) convertView.findViewById(GeeznResourceInflater.getResourceIDByValue(context,"id","list_up"));
			holder.list_down=(TextView) convertView.findViewById(GeeznResourceInflater.getResourceIDByValue(context,"id","list_down"));
			holder.color_item=(TextView) convertView.findViewById(GeeznResourceInflater.getResourceIDByValue(context,"id","color_item"));
			holder.color_item_down=(TextView) convertView.findViewById(GeeznResourceInflater.getResourceIDByValue(context,"id","color_item_down"));
			holder.color_item_up=(TextView) convertView.findViewById(GeeznResourceInflater.getResourceIDByValue(context,"id","color_item_up"));

			convertView.setTag(holder);
			
			
		} else {

			holder = (HolderView) convertView.getTag();
		}
		// Each field below is set again for every position because a recycled row still shows the
		// previous entry's state.
		IconifiedText ift = directoryEntries.get(position);
		holder.file_img.setImageResource(ift.getIcon());
		holder.report_name.setText(ift.getText());
		holder.report_name.getPaint().setFakeBoldText(ift.isTextIsBlod());
		// rInfo must be a decimal integer string; null or any other text makes parseInt throw
		// NumberFormatException. Values outside 0 to 8 reach the default branch, which changes
		// nothing, so a recycled row keeps the colours and visibility of the entry it showed
		// before.
		switch (Integer.parseInt(ift.getrInfo())) {
		case 0:				//目录
			// Directory rows get blue text, a transparent colour bar and a visible arrow. Their
			// header is not clickable, whatever isSelectable returns.
			holder.header_main.setBackgroundResource(GeeznResourceInflater.getResourceIDByValue(context,"drawable","gez_dir_bgcolor"));
			holder.list_up.setBackgroundColor(0xFFF0F4F9);
			holder.list_down.setBackgroundColor(0xFFC7D1DF);
			holder.report_name.setTextColor(0xFF25549B);
			holder.offlineinput_img.setVisibility(View.GONE);
			holder.header_main.setClickable(false);
			holder.color_item.setBackgroundColor(0x00FFFFFF);
			holder.color_item_down.setBackgroundColor(0xFFC7D1DF);
			holder.color_item_up.setBackgroundColor(0xFFF0F4F9);
			holder.report_next.setVisibility(View.VISIBLE);
			break;
			
		case 1://网络报表
		case 4:			
		case 7:
			holder.header_main.setBackgroundResource(GeeznResourceInflater.getResourceIDByValue(context,"drawable","gez_source_bgcolor"));
			holder.list_up.setBackgroundColor(0xfffcfcfc);
			holder.list_down.setBackgroundColor(0xffdddddd);
			holder.report_name.setTextColor(0xFF666666);
			// This call replaces the grey set just before it, so the row shows the entry's own
			// textColor, which is black unless setTextColor was called.
			holder.report_name.setTextColor(ift.getTextColor());
			holder.offlineinput_img.setVisibility(View.GONE);
			holder.header_main.setClickable(ift.isSelectable());
			holder.color_item.setBackgroundColor(0xff235193);
			holder.color_item_down.setBackgroundColor(0xff235193);
			holder.color_item_up.setBackgroundColor(0xff235193);
			// INVISIBLE hides the arrow but keeps its space in the layout.
			holder.report_next.setVisibility(View.INVISIBLE);
			break;
			
		case 2:
		case 3:
		case 5:
		case 6:
		case 8:
			holder.header_main.setBackgroundResource(GeeznResourceInflater.getResourceIDByValue(context,"drawable","gez_source_bgcolor"));
			holder.list_up.setBackgroundColor(0xfffcfcfc);
			holder.list_down.setBackgroundColor(0xffdddddd);
			holder.report_name.setTextColor(0xFF666666);
			holder.report_name.setTextColor(ift.getTextColor());
			//判断是否有离线录入的main rpx
			if(ift.isHasOfflineInput()){
				holder.report_next.setVisibility(View.GONE);
				holder.offlineinput_img.setVisibility(View.VISIBLE);
			}else{
				holder.report_next.setVisibility(View.INVISIBLE);
				holder.offlineinput_img.setVisibility(View.GONE);
			}			
			holder.header_main.setClickable(ift.isSelectable());
			holder.color_item.setBackgroundColor(0xffba9800);
			holder.color_item_down.setBackgroundColor(0xffba9800);
			holder.color_item_up.setBackgroundColor(0xffba9800);
			break;
			
		default:
			break;
		}
		
		return convertView;
	}
	
	private class HolderView { 
		ImageView file_img;
		TextView report_name;
		ImageView offlineinput_img; 
		RelativeLayout report_next;
		LinearLayout  header_main;
		TextView      list_up;
		TextView      list_down;
		TextView      color_item;
		TextView      color_item_down;
		TextView      color_item_up;
	}

}

/*
 * Binds IconifiedText entries to GridView cells for the quick-entry grid, each cell showing an
 * icon and a title. Unlike the list adapter, it ignores the entry's icon field and picks a
 * drawable by name from the rInfo string.
 */
package com.valtavan.mobile.directory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavan.mobile.util.GeeznResourceInflater;

import java.util.List;

/**
 * 快速入口GridView列表数据绑定
 *
 */
public class gridViewAdapter extends BaseAdapter
{
	
	/**
	 * Remember our context so we can use it when constructing views.
	 */
	public Context context;
	
	public List<IconifiedText> directoryEntries;
	
	public LayoutInflater inflater;

	public gridViewAdapter(Context context,
			List<IconifiedText> directoryEntries) {
		super();
		this.context = context;
		this.directoryEntries = directoryEntries;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return directoryEntries.size();
	}

	@Override
	public Object getItem(int position) {
		return directoryEntries.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;

		// Views are found once on inflation and cached in the ViewHolder tag for reuse when the
		// grid recycles the cell.
		if (convertView == null) {
			convertView = inflater.inflate(GeeznResourceInflater.getResourceIDByValue(context,"layout","gez_gridview_item"), null);
			
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(GeeznResourceInflater.getResourceIDByValue(context, "id", "imageView"));
			holder.title= (TextView) convertView.findViewById(GeeznResourceInflater.getResourceIDByValue(context, "id", "titleView"));
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		IconifiedText iconifiedText = directoryEntries.get(position);
		// Only rInfo "0", "1" and "8" map to a drawable. Any other value, including null (equals
		// is called on the literal), leaves the id at 0, and that 0 is what setImageResource
		// receives.
		int iconRID = 0;
		if("0".equals(iconifiedText.getrInfo())) {
			iconRID = GeeznResourceInflater.getResourceIDByValue(context, "drawable", "chart_report_folder");
		} else if("1".equals(iconifiedText.getrInfo())) {
			iconRID = GeeznResourceInflater.getResourceIDByValue(context, "drawable", "chart_report_icon");
		} else if("8".equals(iconifiedText.getrInfo())) {
			iconRID = GeeznResourceInflater.getResourceIDByValue(context, "drawable", "chart_input_icon");
		}
		holder.image.setImageResource(iconRID);
		holder.title.setText(iconifiedText.getText());
		
		return convertView;
	}

	private class ViewHolder {
		ImageView image;
		TextView title;
	}
	
}

/*
 * Builds a horizontal row of equal-width tabs from a JSON array. Each tab is styled with a left,
 * middle or right nine-patch image by its index in the array. Entries marked with sel 1 start in
 * bold. A click shows a short toast, then makes the clicked tab bold and every other tab plain.
 */
package com.valtavan.mobile.report;

import android.content.Context;
import android.graphics.drawable.NinePatchDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrotor.mobile.inputreport.engine.SpecialLinearLayout;
import com.ixrotor.mobile.util.DipUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SpecialTabView extends SpecialLinearLayout implements
		View.OnClickListener {
	private Context context;
	private List<TextView> tabList = new ArrayList<TextView>();

	public SpecialTabView(Context context, int[] loc) {
		super(context);
		this.context = context;
		AbsoluteLayout.LayoutParams LP;
		if (loc[2] > 4 && loc[3] > 4) {
			LP = new AbsoluteLayout.LayoutParams(loc[2] - 4, loc[3] - 4,
					loc[0] + 2, loc[1] + 2);
		} else {
			LP = new AbsoluteLayout.LayoutParams(loc[2], loc[3], loc[0],
					loc[1]);
		}
		this.setLayoutParams(LP);
		this.setGravity(Gravity.CENTER);
		this.setOrientation(HORIZONTAL);

	}

	@SuppressWarnings("deprecation")
	public void showTab(JSONArray val) throws JSONException {
		int len = val.length();
		for (int i = 0; i < len; i++) {
			TextView tabView = new TextView(context);
			tabView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			NinePatchDrawable imgBit;
			// The image is picked by position in val, not among the tabs actually added. With a
			// single entry, i==0 wins and it gets the left image.
			if (i == 0) {
				imgBit = QueryStyleTool.getInstance().draw9patch(context,
						"otherImage/special_tab_left.9.png");
			} else if (i==(len-1)) {
				imgBit = QueryStyleTool.getInstance().draw9patch(context,
						"otherImage/special_tab_rigth.9.png");
			}else {
				imgBit = QueryStyleTool.getInstance().draw9patch(context,
						"otherImage/special_tab_mid.9.png");
			}
			int sel = val.getJSONObject(i).optInt("sel");
			tabView.setText(val.getJSONObject(i).optString("disp"));
			tabView.setGravity(Gravity.CENTER);
			tabView.setTextSize(DipUtil.px2dip(context, 24));
			tabView.setBackgroundDrawable(imgBit);
			tabView.setSingleLine(true);
			// The tag is the position in val.
			tabView.setTag(i);
			tabView.setOnClickListener(this);
			tabView.setTextColor(0xffffffff);
			if (sel == 1) {
				tabView.setText(Html.fromHtml("<b>"+val.getJSONObject(i).optString("disp")+"</b>"));
			}
			// Entries with an empty "disp" still consume an index but add no tab, and they are
			// kept out of tabList.
			if (!"".equals(val.getJSONObject(i).optString("disp"))) {
				this.addView(tabView);
				tabList.add(tabView);
			}
		}

	}

	@Override
	public void onClick(View arg0) {
		Toast.makeText(context, "此处仅用于演示界面效果，实际应用可触发相关操作", Toast.LENGTH_SHORT).show();
		TextView tabView = (TextView)arg0;
		int tag = (Integer)tabView.getTag();
		for (int i = 0; i < tabList.size(); i++) {
			TextView textView = tabList.get(i);
			// getText().toString() drops any bold styling. Re-parsing the plain text sets the
			// clicked tab bold and every other tab plain.
			String val = textView.getText().toString();
			if (textView == tabView) {
				textView.setText(Html.fromHtml("<b>"+val+"</b>"));
			}else {
				textView.setText(Html.fromHtml(val));
			}
		}
	}

}

/*
 * Shows a full-screen dimmed popup that lists candidate option texts and reports the user's pick
 * to a VoiceListener. The constructor builds the layout and shows the popup at once. Tapping a row
 * maps the shown text to its code through the comma-separated "disp" and "code" fields of the
 * supplied JSON and sends a small JSON string. Cancel sends an empty string, and both paths then
 * dismiss the popup.
 */
package com.valtavan.mobile.report;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valtavan.mobile.listener.VoiceListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QueryVoice {

	private View view;
	private PopupWindow popupWindows;
	private Context context;
	private ListView list = null;
	private JSONObject jsoList = null;
	private VoiceListener voiceListener;
	/**
	 * Replaced by the list passed to the constructor; the adapter reads that same list object.
	 */
	private List<String> listItems = new ArrayList<String>();

	public QueryVoice(Context context, List<String> list,
			VoiceListener listener, JSONObject jsoList) {
		this.context = context;
		this.listItems = list;
		this.jsoList = jsoList;
		this.voiceListener = listener;
		initpopupWindows();
	}

	/**
	 * getLayoutView must run first, because it creates the ListView that the adapter is attached
	 * to. The background drawable, together with focusability, lets the window be dismissed by the
	 * back key or an outside touch.
	 */
	public void initpopupWindows() {
		view = getLayoutView();
		list.setAdapter(new listAdatper(listItems));
		popupWindows = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupWindows.setFocusable(true);
		popupWindows.setBackgroundDrawable(new BitmapDrawable());
		popupWindows.update();
		popupWindows.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	/**
	 * Children use MATCH_PARENT along the weighted axis, so LinearLayout shares negative leftover
	 * space by weight, and a larger weight gets a smaller share. With weights 7, 1 and 7 for the
	 * top, body and bottom over a height H, the result is about H/15, 13H/15 and H/15. The same
	 * rule makes the side columns thirds on phones, but narrow strips on tablets.
	 */
	private View getLayoutView() {

		// 最外层布局
		LinearLayout lin = new LinearLayout(context);
		LinearLayout.LayoutParams linlp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lin.setLayoutParams(linlp);
		lin.setBackgroundColor(0x80000000);
		lin.setOrientation(LinearLayout.VERTICAL);
		/* 上部分 */
		LinearLayout topLin = new LinearLayout(context);
		LinearLayout.LayoutParams toplp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 7.0f);
		topLin.setLayoutParams(toplp);
		topLin.setOrientation(LinearLayout.VERTICAL);
		lin.addView(topLin);

		/* body部分 */
		LinearLayout bodyLin = new LinearLayout(context);
		LinearLayout.LayoutParams bodylp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
		bodyLin.setLayoutParams(bodylp);
		bodyLin.setOrientation(LinearLayout.HORIZONTAL);
		lin.addView(bodyLin);

		boolean istab = QueryStyleTool.getInstance().isTabletDevice(context);
		/* 左半部分 */
		LinearLayout leftLin = new LinearLayout(context);
		if (!istab) {
			LinearLayout.LayoutParams leftlp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
			leftLin.setLayoutParams(leftlp);
		} else {
			LinearLayout.LayoutParams leftlp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 7.0f);
			leftLin.setLayoutParams(leftlp);
		}
		leftLin.setOrientation(LinearLayout.VERTICAL);
		bodyLin.addView(leftLin);
		/* 中间部分 */
		LinearLayout bodyMid = new LinearLayout(context);
		LinearLayout.LayoutParams bodyMidlp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
		bodyMid.setLayoutParams(bodyMidlp);
		bodyMid.setOrientation(LinearLayout.VERTICAL);
		bodyLin.addView(bodyMid);

		TextView title = new TextView(context);
		LinearLayout.LayoutParams titlelp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 4.0f);
		title.setLayoutParams(titlelp);
		title.setText("最接近的选项");
		title.setTextColor(0xff666666);
		title.setTextSize(16);
		title.setGravity(Gravity.CENTER_VERTICAL);
		title.setPadding(15, 0, 0, 0);
		title.setBackgroundColor(0xffe7e7e7);
		bodyMid.addView(title);

		TextView line1 = new TextView(context);
		LinearLayout.LayoutParams line1Lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 2);
		line1.setLayoutParams(line1Lp);
		line1.setBackgroundColor(0xff4c84c2);
		bodyMid.addView(line1);

		list = new ListView(context);
		LinearLayout.LayoutParams listLp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
		list.setLayoutParams(listLp);
		list.setBackgroundColor(0xffff0000);
		list.setCacheColorHint(Color.TRANSPARENT);
		list.setDividerHeight(0);
		list.setFocusable(true);
		// This later color replaces the one set a few lines above.
		list.setBackgroundColor(0xfff2f2f2);
		list.setFocusableInTouchMode(true);
		bodyMid.addView(list);

		TextView foot = new TextView(context);
		LinearLayout.LayoutParams footlp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 4.0f);
		foot.setLayoutParams(footlp);
		foot.setText("取消");
		foot.setTextColor(0xffffffff);
		foot.setTextSize(16);
		foot.setGravity(Gravity.CENTER);
		foot.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty string tells the listener that no option was chosen.
				voiceListener.onVoiceValue("");
				closePop();
			}
		});
		foot.setBackgroundColor(0xff4c84c2);
		bodyMid.addView(foot);

		/* 右半部分 */
		LinearLayout rightLin = new LinearLayout(context);
		if (!istab) {
			LinearLayout.LayoutParams rightlp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
			rightLin.setLayoutParams(rightlp);
		} else {
			LinearLayout.LayoutParams rightlp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 7.0f);
			rightLin.setLayoutParams(rightlp);
		}
		rightLin.setOrientation(LinearLayout.VERTICAL);
		bodyLin.addView(rightLin);

		/* 底部 */
		LinearLayout bottomLin = new LinearLayout(context);
		LinearLayout.LayoutParams bottomLp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 7.0f);
		bottomLin.setLayoutParams(bottomLp);
		bottomLin.setOrientation(LinearLayout.VERTICAL);
		lin.addView(bottomLin);

		return lin;
	}

	public void closePop() {

		popupWindows.dismiss();
	}

	/**
	 * Caches the row's text view in the row tag, so recycled rows skip the id lookup.
	 */
	class HodlerView {
		public TextView textView;
	}

	class listAdatper extends BaseAdapter {

		private List<String> values = new ArrayList<String>();

		public listAdatper(List<String> listItems2) {
			this.values = listItems2;
		}

		@Override
		public int getCount() {
			return values.size();
		}

		@Override
		public Object getItem(int position) {
			return values.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Id 205 is the link between the text view created in ListItem and this lookup. The click
		 * listener is set again on every bind, so it always reads the current text.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HodlerView holder = new HodlerView();
			if (convertView == null) {
				convertView = ListItem();
				holder.textView = (TextView) convertView.findViewById(205);
				convertView.setTag(holder);
			} else {
				holder = (HodlerView) convertView.getTag();
			}
			holder.textView.setText(values.get(position));
			holder.textView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String value = ((TextView) v).getText().toString();
					String showValue = jsoList.optString("disp");
					String dispValue = jsoList.optString("code");
					// Worked example: with disp "North,South" and code "N,S", tapping "South"
					// finds index 1 and sends {"code":"South","disp":"S"}. If the text matches no
					// disp entry, index stays 0.
					String[] showVal = showValue.split(",");
					String[] disVal = dispValue.split(",");
					int index = 0;

					for (int i = 0; i < showVal.length; i++) {
						if (value.equals(showVal[i])) {
							index = i;
							break;
						}
					}
					voiceListener.onVoiceValue("{\"code\":\"" + value
							+ "\",\"disp\":\"" + disVal[index]+"\"}");
					closePop();
				}
			});
			return convertView;
		}

		/**
		 * Each row is a 60-pixel text line followed by two 1-pixel lines that act as a divider,
		 * because the ListView divider height is 0.
		 */
		private View ListItem() {
			LinearLayout item = new LinearLayout(context);
			AbsListView.LayoutParams vip = new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			item.setLayoutParams(vip);
			item.setOrientation(LinearLayout.VERTICAL);

			TextView showVa = new TextView(context);
			LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 60);
			showVa.setLayoutParams(lps);
			showVa.setPadding(15, 0, 0, 0);
			showVa.setGravity(Gravity.CENTER_VERTICAL);
			showVa.setId(205);
			showVa.setTextColor(0xff999999);
			showVa.setTextSize(16);
			item.addView(showVa);

			TextView line1 = new TextView(context);
			LinearLayout.LayoutParams line1Lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 1);
			line1.setLayoutParams(line1Lp);
			line1.setBackgroundColor(0xffdddddd);
			item.addView(line1);

			TextView line2 = new TextView(context);
			LinearLayout.LayoutParams line2Lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 1);
			line2.setLayoutParams(line2Lp);
			line2.setBackgroundColor(0xfff9f9f9);
			item.addView(line2);
			return item;
		}

	}

}

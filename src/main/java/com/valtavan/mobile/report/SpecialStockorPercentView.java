/*
 * Shows one centred text value coloured by trend. showStock displays a raw percent string.
 * showPercent adds an arrow icon and a signed display value. Both read their fields with
 * getString, so a missing "trend", "percent" or "disp" key throws JSONException.
 */
package com.valtavan.mobile.report;

import android.content.Context;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.valtavan.mobile.util.CreateVector;
import com.valtavan.mobile.util.IconFontUtil;
import com.ixrotor.mobile.inputreport.engine.SpecialLinearLayout;
import com.ixrotor.mobile.service.ReportProperty;
import com.ixrotor.mobile.util.DipUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialStockorPercentView extends SpecialLinearLayout {
	private Context context;
	private TextView showView;

	public SpecialStockorPercentView(Context context, int[] loc) {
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
		init();
	}

	private void init() {
		showView = new TextView(context);
		// Converts 24 px to a dip number, then passes it to setTextSize, which reads it as sp.
		showView.setTextSize(DipUtil.px2dip(context, 24));
		this.addView(showView);
	}

	public void showStock(JSONObject val) throws JSONException {
		String percent = val.getString("percent");
		String trend = val.getString("trend");
		if ("up".equals(trend)) {
			// Green for "up" and red for "down". Any other trend keeps the TextView's current
			// colour.
			showView.setTextColor(0xff1ba037);
		} else if ("down".equals(trend)) {
			showView.setTextColor(0xffe43737);
		}
		showView.setText(percent);

	}

	public void showPercent(JSONObject val) throws JSONException {
		String disp = val.getString("disp");
		String trend = val.getString("trend");
		// Each call adds another icon view after showView, so calling it twice shows two icons.
		CreateVector iconVector = new CreateVector(context);
		iconVector.setTextSize(18);
		this.addView(iconVector);
		JSONArray jsImg = null;
		String nodeName = "";
		if ("up".equals(trend)) {
			showView.setText("+" + disp);
			showView.setTextColor(0xff1ba037);
			nodeName = "gezico_m_shangjiantou";
		} else if ("down".equals(trend)) {
			showView.setText("-" + disp);
			showView.setTextColor(0xffe43737);;
			nodeName = "gezico_m_xiajiantou";
		}
		jsImg = IconFontUtil.getInstance().getFromAssets(context, ReportProperty.iconfontJson, nodeName);
		iconVector.setVectorAttr(jsImg.optJSONObject(0));

	}

}

/*
 * Shows a two-state switch drawn from two asset bitmaps, with a display label and a separate real
 * value for each state. Either setter parses a JSON object for the real on and off values, then
 * picks the state from the given value. Each state method swaps the background and label, stores
 * the matching real value and pads the label toward its side. A tap flips the state and then tells
 * the attached NormalInputReport, which can read the new value through getVal.
 */
package com.valtavan.mobile.report;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtavan.mobile.util.GeeznLog;
import com.ixrotor.mobile.inputreport.report.NormalInputReport;
import com.ixrotor.mobile.util.DipUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NewQueryBoolean extends LinearLayout {

	private Context context;
	private Bitmap bg_on, bg_off;
	private TextView switchView;

	private boolean nowStatus = false;
	private String onDisp = "是", offDisp = "否";
	private String onRealVal, offRealVal; // 开和关的实际取值
	private String realVal; // 当前的实际取值

	private int showW = 0;
	private NormalInputReport normalInputReport;

	public NewQueryBoolean(Context context) {
		super(context);
		this.context = context;
		this.setOrientation(HORIZONTAL);
		this.setGravity(Gravity.CENTER);
		this.context = context;
		initLayout();
	}

	private void initLayout() {
		bg_on = QueryStyleTool.getInstance().getAssetsBitmap(context, "otherImage/gez_switch_on.png");
		bg_off = QueryStyleTool.getInstance().getAssetsBitmap(context, "otherImage/gez_switch_off.png");

		// The label is centred within the first or last three fifths of the bitmap. For example, a
		// width of 100 gives showW 60, so a 20-pixel-wide label gets (60 - 20) / 2 = 20 pixels of
		// padding.
		showW = bg_on.getWidth() * 3 / 5;

		switchView = new TextView(context);//开关主体
		// The view is sized from the on bitmap only, and the off bitmap is stretched to the same
		// box when it becomes the background.
		switchView.setLayoutParams(new LayoutParams(bg_on.getWidth(), bg_on.getHeight()));
		switchView.setTextColor(0xffeeeeee);
		switchView.setTextSize(DipUtil.px2dip(context, 24));
		switchView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (nowStatus) {
					setSwitchPaadingLeft();
				} else {
					setSwitchPaadingRight();
				}

				// This runs after the state method, so the report sees the real value that was
				// just stored.
				if (normalInputReport != null) {
					normalInputReport.upadateBoolean();
				}

			}
		});

		this.addView(switchView);
	}

	public void setSwitchPaadingLeft() {
		nowStatus = false;
		switchView.setBackgroundDrawable(new BitmapDrawable(bg_off));
		switchView.setText(offDisp);
		realVal = offRealVal;

		Rect rect = new Rect();
		String str = switchView.getText().toString();
		switchView.getPaint().getTextBounds(str, 0, str.length(), rect);
		// The padding is computed from the label's measured text bounds, so a wider label sits
		// closer to the edge.
		switchView.setPadding((showW - rect.width()) / 2, 0, 0, 0);
		switchView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

	}

	public void setSwitchPaadingRight() {
		nowStatus = true;
		switchView.setBackgroundDrawable(new BitmapDrawable(bg_on));
		switchView.setText(onDisp);
		realVal = onRealVal;

		Rect rect = new Rect();
		String str = switchView.getText().toString();
		switchView.getPaint().getTextBounds(str, 0, str.length(), rect);
		// This mirrors the off state, with padding on the right and the label on the right.
		switchView.setPadding(0, 0, (showW - rect.width()) / 2, 0);
		switchView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

	}

	public void setShowVal(String val, String paramCanmv) {
		try {
			JSONObject canmvJson = new JSONObject(paramCanmv);
			onRealVal = canmvJson.getString("on");
			offRealVal = canmvJson.getString("off");
		} catch (JSONException e) {
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
		}
		// val must not be null. An empty string or the off value selects off, and any other value,
		// including an unknown one, selects on.
		if ("".equals(val) || val.equals(offRealVal)) {
			setSwitchPaadingLeft();
		} else {
			setSwitchPaadingRight();
		}
	}

	/**
	 * Same as setShowVal, but with the arguments swapped and the JSON read from the keys onVal and
	 * offVal.
	 */
	public void setBoolean(String paramCanmv, String val) {
		try {
			JSONObject canmvJson = new JSONObject(paramCanmv);
			onRealVal = canmvJson.getString("onVal");
			offRealVal = canmvJson.getString("offVal");
		} catch (JSONException e) {
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
		}
		if ("".equals(val) || val.equals(offRealVal)) {
			setSwitchPaadingLeft();
		} else {
			setSwitchPaadingRight();
		}
	}

	/**
	 * Returns null until a setter or a tap has chosen a state.
	 */
	public String getVal() {
		return realVal;
	}

	public void setNormalInputReport(NormalInputReport normalInputReport) {
		this.normalInputReport = normalInputReport;
	}

}

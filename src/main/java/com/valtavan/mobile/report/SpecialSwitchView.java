/*
 * Draws an on/off switch from two asset images. Two text cells share the switch width by weight,
 * and the labelled cell gets weight 3. nowStatus holds the state, and getVal maps it to "1" or
 * "0". changeStatus takes the opposite of the state to display, so callers pass !nowStatus, or
 * pass nowStatus just before flipping it.
 */
package com.valtavan.mobile.report;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrotor.mobile.inputreport.engine.SpecialLinearLayout;
import com.ixrotor.mobile.util.DipUtil;

public class SpecialSwitchView extends SpecialLinearLayout {
	private Bitmap bg_on, bg_off;
	private Context context;
	private TextView oneView, twoView;
	private boolean nowStatus = false;
	private String onVal = "1", offVal = "0";
	private String onDisp = "on", offDisp = "off";
	private LinearLayout layout;

	public SpecialSwitchView(Context context, int[] loc) {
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
		bg_on = QueryStyleTool.getInstance().getAssetsBitmap(context,
				"otherImage/gez_switch_on.png");
		bg_off = QueryStyleTool.getInstance().getAssetsBitmap(context,
				"otherImage/gez_switch_off.png");
		layout = new LinearLayout(context);
		// 边界
		layout.setLayoutParams(new LayoutParams(bg_on.getWidth(), bg_on
				.getHeight()));
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setBackgroundDrawable(new BitmapDrawable(bg_on));
		this.addView(layout);
		// 左边
		oneView = new TextView(context);
		// Weights 2 and 3 split the width 2:5 and 3:5. changeStatus swaps them so that the wider
		// cell holds the label.
		oneView.setLayoutParams(new LayoutParams(0, bg_on.getHeight(), 2));
		oneView.setTextColor(0xffeeeeee);
		oneView.setGravity(Gravity.CENTER);
		oneView.setTextSize(DipUtil.px2dip(context, 24));
		// 最右边
		twoView = new TextView(context);
		twoView.setLayoutParams(new LayoutParams(0, bg_on.getHeight(), 3));
		twoView.setTextColor(0xffeeeeee);
		twoView.setGravity(Gravity.CENTER);
		twoView.setTextSize(DipUtil.px2dip(context, 24));
		twoView.setText(onDisp);
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The old state is passed in, so the new look is drawn. From false,
				// changeStatus(false) shows "on", then nowStatus becomes true.
				changeStatus(nowStatus);
				nowStatus = !nowStatus;

			}
		});
		layout.addView(oneView);
		layout.addView(twoView);
		// Starts with nowStatus false, which draws the off image with "off" in the left cell.
		changeStatus(!nowStatus);
	}

	/**
	 * Writes level as the weight on the view's existing LinearLayout params. The view must already
	 * have LinearLayout params.
	 */
	private void changeLp(TextView view, int level) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view
				.getLayoutParams();
		lp.weight = level;
		view.setLayoutParams(lp);
		view.invalidate();
	}

	protected void changeStatus(boolean flag) {
		// A true flag draws the off state and a false flag draws the on state.
		if (flag) {
			layout.setBackgroundDrawable(new BitmapDrawable(bg_off));
			changeLp(oneView, 3);
			changeLp(twoView, 2);
			oneView.setText(offDisp);
			twoView.setText("");
		} else {
			layout.setBackgroundDrawable(new BitmapDrawable(bg_on));
			changeLp(oneView, 2);
			changeLp(twoView, 3);
			oneView.setText("");
			twoView.setText(onDisp);
		}

	}

	/**
	 * The opposite is passed to changeStatus so that checked=true draws the on state.
	 */
	public void setChecked(boolean checked) {
		nowStatus = checked;
		changeStatus(!nowStatus);
	}

	public String getVal() {
		return nowStatus ? onVal : offVal;
	}
}

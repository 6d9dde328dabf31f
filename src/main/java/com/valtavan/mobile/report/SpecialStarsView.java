/*
 * Shows a row of five equal-width star icons that act as a 0 to 5 rating input. Each star's tag is
 * its 1-based position. Clicks and setshowStart colour stars blue or grey and keep the rating in
 * currTag, which getValue returns as text.
 */
package com.valtavan.mobile.report;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.valtavan.mobile.util.CreateVector;
import com.valtavan.mobile.util.IconFontUtil;
import com.ixrotor.mobile.inputreport.engine.SpecialLinearLayout;
import com.ixrotor.mobile.service.ReportProperty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SpecialStarsView extends SpecialLinearLayout implements View.OnClickListener {
	/**
	 * The current rating, 0 meaning no stars chosen.
	 */
	private int currTag = 0;
	private Context context;
	private List<CreateVector> listView = new ArrayList<CreateVector>();

	public SpecialStarsView(Context context, int[] loc) {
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
		init();

	}

	private void init() {
		JSONArray startArr = IconFontUtil.getInstance().getFromAssets(context,
				ReportProperty.iconfontJson, "gezico_m_shoucang");
		LayoutParams lp = new LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		for (int i = 0; i < 5; i++) {
			CreateVector startView = new CreateVector(context);
			startView.setLayoutParams(lp);
			startView.setTextSize(18);
			// A tag of 1 to 5 gives the rating that this star represents in onClick.
			startView.setTag(i + 1);
			startView.setVectorAttr(startArr.optJSONObject(0));
			startView.setOnClickListener(this);
			listView.add(startView);
			this.addView(startView);
		}

	}

	/**
	 * Caps val at 5 and colours the first val stars blue. Stars after val keep whatever colour
	 * they already had.
	 */
	public void setshowStart(int val) {
		if (val>5) {
			val = 5;
		}
		currTag = val;
		for (int i = 0; i <val; i++) {
			CreateVector textView = listView.get(i);
			textView.setTextColor(Color.parseColor("#4A7DB1"));
		}
	}

	@Override
	public void onClick(View arg0) {
		CreateVector tempView = (CreateVector) arg0;
		int tag = (Integer) tempView.getTag();
		// Clicking above the rating fills stars 1 to tag. Clicking at or below it greys stars tag
		// to 5 and sets the rating to tag-1. For example, with a rating of 3, clicking star 3
		// gives 2, and clicking star 5 gives 5.
		if (tag>currTag) {
			for (int i = 0; i <tag; i++) {
				CreateVector textView = listView.get(i);
				textView.setTextColor(Color.parseColor("#4A7DB1"));
			}
			currTag = tag;
		}else {
			for (int i = 4; i >= (tag-1); i--) {
				CreateVector textView = listView.get(i);
				textView.setTextColor(Color.parseColor("#727272"));
			}
			currTag = (tag-1);
		}
	}
	public String getValue(){
		return new StringBuilder(String.valueOf(currTag)).toString();
	}
}

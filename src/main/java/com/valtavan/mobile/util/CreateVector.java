/*
 * A TextView that draws icon-font glyphs. Every constructor runs init, which loads the shared icon
 * typeface on first use and applies it. setVectorAttr then fills in the glyph text and color from
 * a JSON description, and touches reach the view only when it is clickable.
 */
package com.valtavan.mobile.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.ixrotor.mobile.service.ReportProperty;

import org.json.JSONObject;

public class CreateVector extends TextView {

	public CreateVector(Context context) {
		super(context);
		init(context);
	}

	public CreateVector(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CreateVector(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * A glyph with its own click listener (a star, an icon cell) takes its touches; any other
	 * returns false, so the parent receives them.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		return isClickable() && super.dispatchTouchEvent(e);
	}

	/**
	 * The typeface is cached in a static field on ReportProperty, so the first view built reads
	 * the font asset and every later view reuses the same Typeface.
	 */
	private void init(Context context){
		if(ReportProperty.iconfont == null){
			ReportProperty.iconfont = Typeface.createFromAsset(context.getAssets(), ReportProperty.iconfontTtf);
		}
		this.setTypeface(ReportProperty.iconfont);
	}
	
	public void setVectorAttr(JSONObject json){
		this.setText(json.optString("text"));
		// foreColor must be a string Color.parseColor accepts, such as "#RRGGBB". optString gives
		// "" for a missing key, and parseColor rejects that with IllegalArgumentException.
		this.setTextColor(Color.parseColor(json.optString("foreColor")));
	}
}

package com.valtavan.mobile.report;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Edit text that keeps a real value (the code sent to the server) beside the text it shows, as
 * NormalInputReport does for input cells.
 */
public class GezEditText extends EditText {
	private String realValue;

	public GezEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GezEditText(Context context) {
		super(context);
	}

	/**
	 * Never returns null.
	 */
	public String getRealValue() {
		return realValue == null ? "" : realValue;
	}

	public void setRealValue(String realValue) {
		this.realValue = realValue;
	}
}

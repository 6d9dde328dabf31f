/*
 * TextView that draws a thin border and carries a checked flag set and read by its users, such as
 * the option picker; the flag alone does not change how it is drawn.
 */
package com.valtavan.mobile.report;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class QueryOptionsView extends TextView {
	
	private boolean ischeckd;
	private int sroke_width=1;
	
	public QueryOptionsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public QueryOptionsView(Context context) {
		super(context);
	}

	public boolean ischeckd() {
		return ischeckd;
	}

	public void setCheckd(boolean ischeckd) {
		this.ischeckd = ischeckd;
	}

	// Draws a light grey border around the text
	protected void onDraw(Canvas canvas) {
		Paint paint=new Paint();
		paint.setColor(0xFFF0F0F0);
		// Right and bottom edges sit at size minus sroke_width so they stay inside the view, and
		// super.onDraw runs last so the text is painted over the border.
		canvas.drawLine(0, 0, this.getWidth()-sroke_width, 0, paint);
		canvas.drawLine(0, 0, 0, this.getHeight()-sroke_width, paint);
		canvas.drawLine(this.getWidth()-sroke_width, 0, this.getWidth()-sroke_width, this.getHeight()-sroke_width, paint);
		canvas.drawLine(0, this.getHeight()-sroke_width, this.getWidth()-sroke_width, this.getHeight()-sroke_width, paint);
		super.onDraw(canvas);
	}
}

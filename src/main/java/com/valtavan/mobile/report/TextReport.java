/*
 * Shows text in an absolutely positioned cell and, after the normal text drawing, paints up to
 * four borders taken from LineStyle entries in the attribute table.
 */
package com.valtavan.mobile.report;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.valtavan.mobile.line.DrawLine;
import com.valtavan.mobile.style.LineStyle;

import java.util.Hashtable;

public class TextReport extends TextView {
	
	Hashtable<String,Object> attribute=null;

	public TextReport(Context context,Hashtable<String,Object> attr,int[] l) {
		super(context);
		attribute=attr;
		// l is x, y, width, height in that order.
		AbsoluteLayout.LayoutParams LP = new AbsoluteLayout.LayoutParams(l[2], l[3], l[0], l[1]);
		this.setLayoutParams(LP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Borders are drawn after super.onDraw so they sit over the text. The side codes passed
		// are 1 left, 3 right, 2 top and 4 bottom.
		DrawLine lineDrawer=new DrawLine();
		lineDrawer.drawCellLine(canvas, this, 1, (LineStyle)attribute.get("LIFE_LINE"));  //左边框
		lineDrawer.drawCellLine(canvas, this, 3, (LineStyle)attribute.get("RIGHT_LINE"));  //右边框
		lineDrawer.drawCellLine(canvas, this, 2, (LineStyle)attribute.get("TOP_LINE"));  //上边框
		lineDrawer.drawCellLine(canvas, this, 4, (LineStyle)attribute.get("BOTTOM_LINE"));  //下边框
	}
}

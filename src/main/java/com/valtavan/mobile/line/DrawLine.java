/*
 * Draws one border edge of a table cell onto a view's canvas as a solid, dashed or double stroke,
 * depending on a line style. drawCellLine sets up a single reused Paint, stores the canvas and
 * view in fields, and then calls one helper per stroke kind. The helpers read those fields, so
 * they only work after drawCellLine has set them. Location 1 to 4 selects the left, top, right or
 * bottom edge.
 */
package com.valtavan.mobile.line;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.view.View;

import com.valtavan.mobile.style.LineStyle;

public class DrawLine {
	
	private Canvas canvas = null;
	private View view = null;
	private Paint paint = new Paint();
	
	
	public void drawCellLine(Canvas canvas,View view,int location,LineStyle lineStyle){
		this.canvas = canvas;
		this.view = view;
		paint.setColor(lineStyle.getLineColor());
		float linePond = lineStyle.getLinePound();
		// Widths below 1, including zero and negative values, are raised to 1 pixel.
		if(linePond<1){
			linePond = 1;
		}
		paint.setStrokeWidth(linePond);
		// The paint is shared across calls, so this clears any dash effect left by an earlier
		// dashed line.
		paint.setPathEffect(null);
		
		int lineType = lineStyle.getLineType();
		// Line types are character codes compared as ints, and any other code draws nothing.
		switch(lineType){
		case 'S':
			fullLine(location,lineStyle);
			break;
		case 'R':
			hiddenLine(location,lineStyle);
			break;
		case 'T':
			doubleLine(location,lineStyle);
			break;		
		}
	}
	
	private void fullLine(int location,LineStyle lineStyle){
	    switch(location){
		case 1:
			// For solid and dashed strokes, the left and top edges are drawn only when the style
			// sets their flag to 1, while the right and bottom edges are always drawn.
			if(lineStyle.getLeftSpecial()==1){
				canvas.drawLine(0, 0, 0, view.getHeight(), paint);
			}
			break;
		case 2:
			if(lineStyle.getTopSpecial()==1){
				canvas.drawLine(0, 0, view.getWidth(), 0, paint);
			}
			break;
		case 3:
			canvas.drawLine(view.getWidth()-1, 0, view.getWidth()-1, view.getHeight(), paint);
			break;
		case 4:
			canvas.drawLine(0, view.getHeight()-1, view.getWidth(), view.getHeight()-1, paint);
			break;
		}   
	}
	
	private void hiddenLine(int location,LineStyle lineStyle){
		paint.setStyle(Paint.Style.STROKE);
		Path path = new Path(); 
		// The dash pattern is three pixels on and three off, starting one pixel into the pattern.
		PathEffect effects = new DashPathEffect(new float[]{3,3,3,3},1);  
		paint.setPathEffect(effects); 
	    switch(location){
		case 1:
			if(lineStyle.getLeftSpecial()==1){
				path.moveTo(0, 0); 
				path.lineTo(0, view.getHeight()); 
				canvas.drawPath(path, paint);
			}
			break;
		case 2:
			if(lineStyle.getTopSpecial()==1){
				path.moveTo(0, 0); 
				path.lineTo(view.getWidth(), 0); 
				canvas.drawPath(path, paint);
			}
			break;
		case 3:
			path.moveTo(view.getWidth()-1, 0); 
			path.lineTo(view.getWidth()-1, view.getHeight()); 
			canvas.drawPath(path, paint);
			break;
		case 4:
			path.moveTo(0, view.getHeight()-1); 
			path.lineTo(view.getWidth(), view.getHeight()-1); 
			canvas.drawPath(path, paint);
			break;
		}   
	}
	
	private void doubleLine(int location,LineStyle lineStyle){
	    switch(location){
		case 1:
			canvas.drawLine(2, 0, 2, view.getHeight(), paint);
			canvas.drawLine(0, 0, 0, view.getHeight(), paint);
		
			break;
		case 2:
			canvas.drawLine(0, 2, view.getWidth(), 2, paint);
			canvas.drawLine(0, 0, view.getWidth(), 0, paint);
			break;
		case 3:
			// The second stroke sits two pixels inward, so for a width of 100 the right pair lands
			// at x 97 and 99.
			canvas.drawLine(view.getWidth()-3, 0, view.getWidth()-3, view.getHeight(), paint);
			canvas.drawLine(view.getWidth()-1, 0, view.getWidth()-1, view.getHeight(), paint);
			break;
		case 4:
			canvas.drawLine(0, view.getHeight()-3, view.getWidth(), view.getHeight()-3, paint);
			canvas.drawLine(0, view.getHeight()-1, view.getWidth(), view.getHeight()-1, paint);
			break;
		}   
	}
}

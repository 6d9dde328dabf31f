/*
 * Displays an HTML fragment in an absolutely positioned WebView cell and paints the same four cell
 * borders as the text cells over the rendered page. setLocation records the box and applies it as
 * layout parameters. The getters echo those recorded numbers. setValue loads the markup and
 * switches off scrollbars and zoom controls.
 */
package com.valtavan.mobile.report;

import android.content.Context;
import android.graphics.Canvas;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.valtavan.mobile.line.DrawLine;
import com.valtavan.mobile.style.LineStyle;

import java.util.Hashtable;

public class WebViewReport extends WebView{
	
	Hashtable<String,Object> attribute=null;
	
	int x,y,w,h;
	
	public WebViewReport(Context context,Hashtable<String,Object> attr) {
		super(context);
		attribute=attr;
	}
	
	/**
	 * Stores the numbers as well as applying them, because the getters below read these fields
	 * rather than the view's live geometry.
	 */
	public void setLocation(int x,int y,int w,int h){
		this.x=x;
		this.y=y;
		this.w=w;
		this.h=h;
		AbsoluteLayout.LayoutParams LP = new AbsoluteLayout.LayoutParams(w, h, x, y);
		this.setLayoutParams(LP);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		DrawLine lineDrawer=new DrawLine();
		lineDrawer.drawCellLine(canvas, this, LIFE_LINE, (LineStyle)attribute.get("LIFE_LINE"));  //左边框
		lineDrawer.drawCellLine(canvas, this, RIGHT_LINE, (LineStyle)attribute.get("RIGHT_LINE"));  //右边框
		lineDrawer.drawCellLine(canvas, this, TOP_LINE, (LineStyle)attribute.get("TOP_LINE"));  //上边框
		lineDrawer.drawCellLine(canvas, this, BOTTOM_LINE, (LineStyle)attribute.get("BOTTOM_LINE"));  //下边框
	}
	
	/**
	 * Side codes handed to DrawLine, the same numbers TextReport passes as literals.
	 */
	public final int LIFE_LINE = 1;
	public final int RIGHT_LINE = 3;
	public final int TOP_LINE = 2;
	public final int BOTTOM_LINE = 4;
	
	/**
	 * Returns the x last given to setLocation, or 0 before any call.
	 */
	public int getX_2(){
		return x;
	}
	
	public int getY_2(){
		return y;
	}
	
	public int getW(){
		return w;
	}
	
	public int getH(){
		return h;
	}
	
	public void setValue(String html){
		// Uses a null base URL and null history URL, and treats the string as UTF-8 HTML. The
		// settings below are applied after this load call on the same view.
		loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

		getSettings().setJavaScriptEnabled(true);
		setWebChromeClient(new WebChromeClient());
		WebSettings settings = getSettings();
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		setHorizontalScrollBarEnabled(false);// 水平不显示小方块
		setHorizontalScrollbarOverlay(false); // 滚动条是否覆盖在内容上/或挤压他
		setVerticalScrollBarEnabled(false); // 垂直不显示小方块
		setVerticalScrollbarOverlay(false);
		setScrollbarFadingEnabled(false);// 滚动条是否消退
		getSettings().setBuiltInZoomControls(false);// 隐藏缩放控件
	}

}

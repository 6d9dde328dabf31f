package com.valtavan.mobile.report;

import android.content.Context;
import android.graphics.Canvas;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.valtavan.mobile.line.DrawLine;
import com.valtavan.mobile.style.LineStyle;

import java.util.Hashtable;

import org.json.JSONObject;

public class FCReport extends WebView {
	// 四根边线常量
	public final int LIFE_LINE = 1;
	public final int RIGHT_LINE = 3;
	public final int TOP_LINE = 2;
	public final int BOTTOM_LINE = 4;
	// X,Y位置坐标
	private int x, y;
	// 宽高
	private int w, h;
	// 线属性集合
	Hashtable<String, Object> attribute = null;

	// 修整大小
	private int xt,yt,wt,ht;
	
	//图形单元格的初始化信息
	 public JSONObject cellJson = null;
	
	// 构造函数，只传递参数
	public FCReport(Context context, Hashtable<String, Object> attribute) {
		super(context);
		this.attribute = attribute;
	}

	// 设置位置坐标
	public void setLocation(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		AbsoluteLayout.LayoutParams LP = new AbsoluteLayout.LayoutParams(w, h,
				x, y);
		setLayoutParams(LP);
	}

	// 重绘绑定
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		DrawLine lineDrawer = new DrawLine();// new一个画线的公用类实例
		//画左边线
		lineDrawer.drawCellLine(canvas, this, LIFE_LINE,
				(LineStyle) (attribute.get("LIFE_LINE")));
		//画右边线
		lineDrawer.drawCellLine(canvas, this, RIGHT_LINE,
				(LineStyle) (attribute.get("RIGHT_LINE")));
		//画上边线
		lineDrawer.drawCellLine(canvas, this, TOP_LINE,
				(LineStyle) (attribute.get("TOP_LINE")));
		//画下边线
		lineDrawer.drawCellLine(canvas, this, BOTTOM_LINE,
				(LineStyle) (attribute.get("BOTTOM_LINE")));
	}

	// 返回x
	public int getX_2() {
		return x;
	}

	// 返回y
	public int getY_2() {
		return y;
	}

	// 返回原始的宽
	public int getW() {
		return w;
	}

	// 返回原始的高
	public int getH() {
		return h;
	}

	public int getXt() {
		return xt;
	}

	public void setXt(int xt) {
		this.xt = xt;
	}

	public int getYt() {
		return yt;
	}

	public void setYt(int yt) {
		this.yt = yt;
	}

	public int getWt() {
		return wt;
	}

	public void setWt(int wt) {
		this.wt = wt;
	}

	public int getHt() {
		return ht;
	}

	public void setHt(int ht) {
		this.ht = ht;
	}

}

package com.valtavan.mobile.report;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.valtavan.mobile.line.DrawLine;
import com.valtavan.mobile.style.LineStyle;
import com.valtavan.mobile.style.ViewStyle;

import java.util.Hashtable;

public class CorssReport extends TextView {

	// 四根边线常量
	public final int LIFE_LINE = 1;
	public final int RIGHT_LINE = 3;
	public final int TOP_LINE = 2;
	public final int BOTTOM_LINE = 4;
	// X,Y位置坐标
	private int x, y;
	// 宽高
	private int w, h;
	// 边线属性集合
	Hashtable<String, Object> attribute = null;
	ViewStyle vs = null;
	double roportionally = 1;

	private Paint paint = new Paint();

	// 文字的对齐方式
	private final int align_left = 1, align_center = 2, align_right = 3;

	//两斜线横坐标移动的距离
	private int x_off = 17;
	
	//两斜线纵坐标移动的距离
	private int y_off = 12;

	// 2个斜线表头
	private final int cross_one = 2;
	// 3个斜线表头
	private final int cross_two = 3;

	// 构造函数，设置边线属性集合，字体样式
	public CorssReport(Context context, Hashtable<String, Object> attribute,
			ViewStyle vs, double roportionally) {
		super(context);
		this.attribute = attribute;
		this.vs = vs;
		this.roportionally = roportionally;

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
		
		x_off = 17;
		y_off = 12;
		if(w >= h && h > 0){
			y_off /= w/h;
		}else if(w < h && w > 0){
			x_off /= h/w;
		}
	}

	// 重绘绑定
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 去锯齿
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
		paint.setAntiAlias(true);
		int w = this.getWidth(), h = this.getHeight();
		DrawLine lineDrawer = new DrawLine();// new一个画线的公用类实例
		lineDrawer.drawCellLine(canvas, this, LIFE_LINE,
				(LineStyle) (attribute.get("LIFE_LINE")));
		lineDrawer.drawCellLine(canvas, this, RIGHT_LINE,
				(LineStyle) (attribute.get("RIGHT_LINE")));
		lineDrawer.drawCellLine(canvas, this, TOP_LINE,
				(LineStyle) (attribute.get("TOP_LINE")));
		lineDrawer.drawCellLine(canvas, this, BOTTOM_LINE,
				(LineStyle) (attribute.get("BOTTOM_LINE")));
		// 将表头的内容以,为分隔符，分割为数组
		String[] strs = vs.getValue().trim().split(",");
		drawCrossLiner(strs.length, paint, canvas);
		setContent(strs, paint, canvas);
	}

	// 绘制真正的内容
	public void setContent(String[] strs, Paint paint, Canvas canvas) {

		int c = Integer.parseInt(vs.getFontColor(), 16)
				| 0xff000000;
		paint.setColor(c);

		paint.setTextSize((float) (vs.getFontNum() * roportionally));

		if (strs.length == 3) {
			setStr(strs[0], 2, h, paint, canvas, align_left);
			setStr(strs[2], w, h, paint, canvas, align_center);
			setStr(strs[1], w, 0, paint, canvas, align_right);
		}

		if (strs.length == 2) {
			// 左开始坐标
			setStr(strs[0], 2, h, paint, canvas, align_left);
			// 右下开始坐标
			setStr(strs[1], w, 12, paint, canvas, align_right);
		}
	}

	// 按斜线的个数绘制斜线
	public void drawCrossLiner(int cross, Paint paint, Canvas canvas) {
		paint.setStrokeWidth((float) vs.getDiagonalWidth());
		int c = Integer.parseInt(vs
				.getDiagonalColor(), 16)
				| 0xff000000;
		paint.setColor(c);

		switch (cross) {

		case cross_one:

			canvas.drawLine(0, 0, w, h, paint);

			break;

		case cross_two:
			canvas.drawLine(0, 0, w * 2 / 3, h, paint);
			canvas.drawLine(0, 0, w, h / 2, paint);
			canvas.drawLine(0, 0, w * 2 / 3, h, paint);
			break;

		default:
			break;

		}

	}

	// 绘制真正的内容，格式：<str> 内容, <starX>内容横坐标,<starY>内容纵坐标
	public void setStr(String str, int starX, int startY, Paint paint,
			Canvas canvas, int align) {

		// 设置当前内容字体加粗
		paint.setFakeBoldText(vs.isBold());
		// 设置了字体斜体时，文字倾斜-0.5
		if (vs.isItalic()) {
			paint.setTextSkewX((float) -0.5);
		}
		// 有下划线就添加
		paint.setUnderlineText(vs.isUnderLine());

		int Str_width = (int) paint.measureText(str);

		char[] strs;
		int length;
		switch (align) {

		// 左
		case align_left:
			canvas.drawText(str, starX, startY - 3, paint);
			break;

		// 中
		case align_center:
			strs = getchars(str);
			length = strs.length;
			for (int i = 0; i < strs.length; i++) {
				canvas.drawText(new StringBuilder(String.valueOf(strs[i]))
						.toString(), starX - (x_off * length),
						startY - (length - 1) * y_off- 5, paint);
				length--;
			}
			break;

		// 右
		case align_right:

			canvas.drawText(str, starX - (Str_width / 2 + Str_width), Str_width
					/ 2 + startY + 3, paint);

			break;

		default:
			break;
		}

	}

	//返回字符数组
	public char[] getchars(String str) {
		return str.toCharArray();
	}

	public int getX_2() {
		return x;
	}

	public int getY_2() {
		return y;
	}

	public int getW() {
		return w;
	}

	public int getH() {
		return h;
	}

}

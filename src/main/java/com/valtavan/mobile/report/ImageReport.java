package com.valtavan.mobile.report;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.valtavan.mobile.image.LoadImage;
import com.valtavan.mobile.line.DrawLine;
import com.valtavan.mobile.style.LineStyle;
import com.ixrotor.mobile.service.ReportProperty;
import com.ixrotor.mobile.util.FileOperator;

import java.util.Hashtable;

public class ImageReport extends ImageView {
	// 广播的动作定义
	static final String action1 ="Broadcast_action1";
	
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
	// 异步加载图像
	private LoadImage loadimge = new LoadImage();
	// 图片路径
	private String iUrl = "";
	 private String host="";

	// 上下文对象
	private Context context;

	// Bitmap对象
	private Bitmap bm = null;

	// 调整图片的位置信息
	private int adjust = 49;
 
	public int getAdjust() {
		return adjust;
	}

	public void setAdjust(int adjust) {
		this.adjust = adjust;
	}

	// 构造函数，只传递参数
	public ImageReport(Context context, Hashtable<String, Object> attribute,
			String iUrl, String host) {
		super(context);
		this.attribute = attribute;
		this.iUrl = iUrl;
		this.context = context; 
		this.host=host;
	}

	// 设置位置坐标
	public void setLocation(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_INNER_DEMO) { 
			bm = FileOperator.readImage(context, "images/" + this.iUrl); // 取本地的图片
			this.setImageBitmap(bm);
		} else if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_ONLINE) {
			loadimge.loadImage(this.iUrl, this, (byte)0,host);
		} else if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_OFFLINE) {
			this.setImageBitmap(OffLineManager.offLine_readImage(this.iUrl,host));
		}

		AbsoluteLayout.LayoutParams LP = new AbsoluteLayout.LayoutParams(w, h,
				x, y);
		setLayoutParams(LP); 
		setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				// 如果url中包含rqcharts，用浏览器打开该URL，否则只取当前图片

				if (iUrl.indexOf("rqcharts") != -1) {
					Uri uri = Uri.parse(iUrl);
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(i);
				} else {
					 getDrawable();
				}
			}
		});
		 
	}

	//将drawble转换为BitMap
	public static Bitmap drawableToBitmap(Drawable drawable)
	{
		int width = drawable.getIntrinsicWidth() ;   //取drawable的长宽 
		int height = drawable.getIntrinsicHeight();
		Bitmap  bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565);        //创建对应的bitmap 
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height); 
		drawable.draw(canvas);                                               //把drawable内容画到画布中 
		return bitmap;
	}

		
	// 重绘绑定
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		DrawLine lineDrawer = new DrawLine();// new一个画线的公用类实例
		lineDrawer.drawCellLine(canvas, this, LIFE_LINE,
				(LineStyle) (attribute.get("LIFE_LINE")));
		lineDrawer.drawCellLine(canvas, this, RIGHT_LINE,
				(LineStyle) (attribute.get("RIGHT_LINE")));
		lineDrawer.drawCellLine(canvas, this, TOP_LINE,
				(LineStyle) (attribute.get("TOP_LINE")));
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

	// 返回图片原始的宽
	public int getW() {
		return w;
	}

	// 返回图片原始的高
	public int getH() {
		return h;
	}

	public Bitmap getBm() {
		return bm;
	}

	public void setBm(Bitmap bm) {
		this.bm = bm;
	}

}

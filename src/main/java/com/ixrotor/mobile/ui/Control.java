package com.ixrotor.mobile.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 控件
 * 
 */
public abstract class Control extends View{
	/**
	 * Value that reset() passes back to setValue(String); stays null until setDefaultValue is
	 * called.
	 */
	private String defValue;

	public Control(Context context) {
		super(context);
	}

	public Control(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(){
		
	}

	/**
	 * 设置控件类型
	 * @param type   所要设置的控件类型
	 */
	public abstract void setType(String type);

	/**
	 * 设置控件的Selected属性
	 * @param flag  Selected
	 */
	public abstract void setSelect(boolean flag);

	/**
	 * 设置控件的Hidden属性
	 * @param flag  true为隐藏 false为不隐藏
	 */
	public abstract void isHidden(boolean flag);
	
	/**
	 * 设置控件的locked属性
	 * @param flag  true为锁 false为不锁
	 */
	public abstract void isLock(boolean flag);
	
	/**
	 * 获取控件的ID
	 * @return 控件的ID
	 */
	public abstract String getID();

	/**
	 * 设置控件的ID
	 * @param id  控件的ID
	 */
	public abstract void setID(String id);

	/**
	 * 获取控件的View
	 * @return 控件的View
	 */
	public abstract View getView();

	/**
	 * 设置位置
	 * @param x
	 * @param y
	 * @param w  宽
	 * @param h  高
	 */
	public void setLocation(int x, int y, int w, int h) {
		// Only stores the values for later reads; the View itself is not moved or resized here.
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	/**
	 * Empty on purpose of the shown code: Control itself paints nothing, subclasses must override
	 * to draw.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
	}

	private int x;
	private int y;
	private int w;
	private int h;

	public abstract Control getItem();

	/**
	 * Named apart from View.getX()/getY(); these return what was last passed to setLocation, or 0
	 * before any call.
	 */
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

	/**
	 * 获取控件的值
	 * @return 控件的值
	 */
	public abstract String getValue();

	/**
	 * 设置控件的值
	 * @param value  控件的值
	 */
	public abstract void setValue(String value);

	public void setDefaultValue(String value) {
		defValue = value;
	}

	public void setValue(String[] values) {
	}

	/**
	 * 获取控件的类型
	 * @return  控件的类型
	 */
	public abstract String getType();

	/**
	 * Delegates to the subclass's setValue(String), so with no default set it receives null.
	 */
	public void reset() {
		setValue(defValue);
	}

	public void setAction(String jsFunName) {
	}
	
	/**
	 * 获取控件的Tip
	 * @param cnl   Control
	 * @param value   Tip
	 * @return   Tip
	 */
	public abstract TextView getItem(Control cnl,String value);
	
	/**
	 * 设置Label显示的内容
	 * @param index
	 */
	public abstract void setShowIndex(int index);

	
}

/*
 * Scales layout values by one ratio held in a static field. Constructing an instance sets that
 * ratio for all later static convert calls, which round each scaled value to an int.
 */
package com.valtavan.mobile.util;

public class ResolutionConvert {
	
	/**
	 * 转换比率
	 */
	static double roportionally=1;
	
	/**
	 * 设置转换比率(构造函数)
	 */
	public ResolutionConvert(double roportionally) {
		super();
		ResolutionConvert.roportionally = roportionally;
	}

	/**
	 * 转换坐标（参数为坐标四个值，结果为整形数组）
	 */
	public static int[] convert(double x,double y,double w,double h)
	{
		// Each product is passed through a string to a float, then rounded with Math.round, which
		// rounds halves up. For example, a ratio of 1.5 and x 3 gives 4.5, which becomes 5.
		int cX= Math.round(Float.parseFloat(roportionally*x+""));
		int cY= Math.round(Float.parseFloat(roportionally*y+""));
		int cW= Math.round(Float.parseFloat(roportionally*w+""));
		int cH= Math.round(Float.parseFloat(roportionally*h+""));
		int[] returans = {cX, cY, cW, cH};
		return returans;
	}
	/**
	 * 转换单个数值
	 */
	public static int convert(double sourse)
	{
		int returan= Math.round(Float.parseFloat(roportionally*sourse+""));
		return returan;
	}

}

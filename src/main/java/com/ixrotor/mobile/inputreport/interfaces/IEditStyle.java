package com.ixrotor.mobile.inputreport.interfaces;

import android.widget.PopupWindow;

/**
 * EditStyle 编辑风格的到编辑样式到填报报表的接口
 */
public interface IEditStyle {

	/**
	 * 创建一个用于编辑风格的PopupWindow
	 * 
	 * @return 返回一个创建的PopupWindow对象
	 */
	public PopupWindow createEditStyleWindow();

	/**
	 * 销毁EditStyle窗口
	 */
	public void disposeEditStyleWindow();

	/**
	 * 加载修改前的数据到编辑样式的窗口
	 * 
	 * @param paramValue
	 *            参数的值
	 * @return 返回成功状态字符
	 */
	public String loadEditStyleData(String paramValue);

	/**
	 * 编辑样式确定按钮事件，用于组合返回的参数的值
	 * 
	 * @return 组合后返回的参数的值
	 */
	public String organizeEditStyleData();

	/**
	 * 显示编辑风格对话框
	 * 
	 * @param editStyle
	 *            编辑风格
	 * @param paramValue
	 *            参数的值
	 */
	public void showEditStyle(String editStyle, String paramValue);

}

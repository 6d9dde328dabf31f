/*
 * Menu bar callback that ignores the button id and only prints a line of asterisks.
 */
package com.valtavan.tab;

public class GezAddOnclick implements IGezMenuBarCallBack {
	/*
	 * 按钮点击事件功能实现
	 */
	@Override
	public void performButtonClick(String btnid) {
		System.out.println("*****************************");
	}
}

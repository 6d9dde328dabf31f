/*
 * Callback a menu bar invokes with the id of the clicked button.
 */
package com.valtavan.tab;

public interface IGezMenuBarCallBack {
	abstract void performButtonClick(String btnid);

}

/*
 * Holds one list entry's display data: text, an icon resource id, a string id, an extra info
 * string, and per-row styling such as text colour, bold, background colour, selectability and an
 * offline-input flag. The adapters in this package read these values when binding rows, and
 * compareTo orders entries by their text alone.
 */
package com.valtavan.mobile.directory;

import android.graphics.Color;

/**
 * IconifiedText概括的说就是带有图标的文本：就是一个ListView里面每一项内容都包括一个图片和文字。
 * IconifiedText，这里的这个类实现了Comparable接口，以实现根据文本进行对应项的比较工作。
 *
 */
public class IconifiedText implements Comparable<IconifiedText> {
	/**
	 * 显示的文字内容
	 */
	private String mText = "";
	/**
	 * 图标，这里存的都是int类型，图标资源的ID
	 */
	private int mIcon = -1;
	/**
	 * 判断当前界面的文本是否可以点击
	 */
	private boolean mSelectable = true;
	
	/**
	 * 资源Id
	 */
	private String rsId="";
	
	/**
	 * 附加信息
	 */
	private String rInfo=null;
	
	/**
	 * 文本颜色
	 */
	private int textColor= Color.BLACK;
	
	/**
	 * 文本是否加粗
	 */
	private boolean textIsBlod=false;
	
	/**
	 * 行背景色
	 */
	private int lineBgColor=Color.WHITE;
	
	/**
	 * 是否有离线录入的main rpx
	 */
	private boolean hasOfflineInput=false;
	
	
	/**
	 * 一个构造函数，需要传入参数文本和图片对象
	 * @param text     文本内容
	 * @param icon     图标资源ID
	 * @param resouseId 资源ID 
	 * @param rInfo    附加信息
	 */
	public IconifiedText(String text, int icon,String resouseId,String rInfo) {
		// Only these four values are set here. The styling fields keep their defaults (black text,
		// not bold, white background, selectable, no offline input) until a setter changes them.
		mIcon = icon;
		mText = text;
		rsId=resouseId;
		this.rInfo=rInfo; 
	}

	/**
	 * 
	 * @return 当前界面是否可以点击
	 */
	public boolean isSelectable() {
		return mSelectable;
	}

	/**
	 * 设置当前界面是否可以点击
	 */
	public void setSelectable(boolean selectable) {
		mSelectable = selectable;
	}

	/**
	 *  获得当前要显示的文本
	 */	
	public String getText() {
		return mText;
	}
	
	/**
	 * 设置当前要显示的文本
	 */
	public void setText(String text) {
		mText = text;
	}
	/**
	 * 获得资源Id
	 */
	public String getRsId() {
		return rsId;
	}
	/**
	 * 设置资源Id
	 */
	public void setRsId(String rsId) {
		this.rsId = rsId;
	}

	/**
	 * 获得附加信息
	 */
	public String getrInfo() {
		return rInfo;
	}
	/**
	 * 设置附加信息
	 */
	public void setrInfo(String rInfo) {
		this.rInfo = rInfo;
	}

	/**
	 * 设置图片
	 */
	public void setIcon(int icon) {
		mIcon = icon;
	}
	
	/**
	 * 获得图片
	 */
	public int getIcon() {
		return mIcon;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
	
	public boolean isTextIsBlod() {
		return textIsBlod;
	}

	public void setTextIsBlod(boolean textIsBlod) {
		this.textIsBlod = textIsBlod;
	}
	
	
	public int getLineBgColor() {
		return lineBgColor;
	}

	public void setLineBgColor(int lineBgColor) {
		this.lineBgColor = lineBgColor;
	}

	/**
	 * Reads and writes the same mSelectable field as isSelectable and setSelectable, so either
	 * pair has the same effect.
	 */
	public boolean ismSelectable() {
		return mSelectable;
	}

	public void setmSelectable(boolean mSelectable) {
		this.mSelectable = mSelectable;
	}

	/**
	 * Override for Comparable, implements the natural
	 * comparison of <code>IconifiedText</code> objects.
	 * IconifiedText实现对应项的比较功能。
	 */
	@Override
	public int compareTo(IconifiedText other) {
		// Ordering is String.compareTo on the two texts, so it is case-sensitive by UTF-16 code:
		// "B" (66) sorts before "a" (97). A null text on this side throws
		// IllegalArgumentException, and a null text on the other side makes String.compareTo throw
		// NullPointerException.
		if (mText == null){
			throw new IllegalArgumentException();
		}
		return mText.compareTo(other.getText());
	}

	public boolean isHasOfflineInput() {
		return hasOfflineInput;
	}

	public void setHasOfflineInput(boolean hasOfflineInput) {
		this.hasOfflineInput = hasOfflineInput;
	}
}

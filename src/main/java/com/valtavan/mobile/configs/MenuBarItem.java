package com.valtavan.mobile.configs;

/**
 * A menu bar item of the customer configuration: a view id, its icon, its text and, for added
 * buttons, its place and margins.
 */
public class MenuBarItem {

	private String id;
	private String icon;
	private String content;
	private int index;
	private int margin_left;
	private int margin_right;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getMargin_left() {
		return margin_left;
	}

	public void setMargin_left(int margin_left) {
		this.margin_left = margin_left;
	}

	public int getMargin_right() {
		return margin_right;
	}

	public void setMargin_right(int margin_right) {
		this.margin_right = margin_right;
	}
}

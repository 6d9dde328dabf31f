/*
 * Holds one notice's id, title, content, date and read state, all set through setters; only the
 * content and the state can be read back.
 */
package com.valtavan.mobile.notify;

/**
 * A server notice; state 0 means unread.
 */
public class NotifyModel {

	private String id;
	private String title;
	private String content;
	private String date;
	private int state;

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}

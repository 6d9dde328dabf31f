package com.ixrotor.mobile.ui;

/**
 * 树节点: one node of a tree built by TreeProcessor; its children are kept in TreeProcessor's
 * map, keyed by this node's disp (query trees) or value (offline directory).
 */
public class TreeNode {
	private String disp;
	private String value;
	private String state;
	/** 资源类型 (offline directory only) */
	private byte resType;

	public String getDisp() {
		return disp;
	}

	public void setDisp(String disp) {
		this.disp = disp;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setState(String state) {
		this.state = state;
	}

	public byte getResType() {
		return resType;
	}

	public void setResType(byte resType) {
		this.resType = resType;
	}
}

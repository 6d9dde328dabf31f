/*
 * An edit text subclass of GezEditText that only stores extra string and int attributes, a linked
 * child view and a show flag through plain getters and setters. No method here reads or acts on
 * these values, so their meaning and valid ranges come from the code that sets them. Unset ints
 * read 0, unset strings read null, and isShow starts false.
 */
package com.valtavan.mobile.report;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class QueryViewFilter extends GezEditText {
	/**
	 * data and value are separate fields; nothing here links either to the text the edit text
	 * displays.
	 */
	private String data;
	private String type;
	private String filterType;
	private String datasetName;
	private String name;
	private String title;//标题
	private int dataType;// 数据类型
	private int logic;// 默认为0
	private int compare;// 比较运算符
	private int condition;// 逻辑运算符
	private int leftBrace;// 左大括号
	private int rightBrace;// 右大括号
	private String similarFields;// 相似字段
	private String value;// 其他存储的信息
	private int required;// 是否为必须条件
	/**
	 * Held only as a reference; this class never adds it to a layout.
	 */
	private View childView;
	private boolean isShow = false;
	private String editConfig;

	public QueryViewFilter(Context context,AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public QueryViewFilter(Context context,AttributeSet attrs) {
		// Passes the platform edit text style attribute as the default style, as the framework
		// EditText does, so a view inflated from XML gets the usual edit text appearance.
		super(context, attrs,android.R.attr.editTextStyle);
	
	}

	public QueryViewFilter(Context context) {
		super(context);
	}

	public View getChildView() {
		return childView;
	}

	public void setChildView(View childView) {
		this.childView = childView;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFilterType() {
		return filterType;
	}

	public void setFilterType(String filterType) {
		this.filterType = filterType;
	}

	public String getDatasetName() {
		return datasetName;
	}

	public void setDatasetName(String datasetName) {
		this.datasetName = datasetName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getLogic() {
		return logic;
	}

	public void setLogic(int logic) {
		this.logic = logic;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public int getCompare() {
		return compare;
	}

	public void setCompare(int compare) {
		this.compare = compare;
	}

	public int getCondition() {
		return condition;
	}

	public void setCondition(int condition) {
		this.condition = condition;
	}

	public int getLeftBrace() {
		return leftBrace;
	}

	public void setLeftBrace(int leftBrace) {
		this.leftBrace = leftBrace;
	}

	public String getSimilarFields() {
		return similarFields;
	}

	public void setSimilarFields(String similarFields) {
		this.similarFields = similarFields;
	}

	public int getRightBrace() {
		return rightBrace;
	}

	public void setRightBrace(int rightBrace) {
		this.rightBrace = rightBrace;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getEditConfig() {
		return editConfig;
	}

	public void setEditConfig(String editConfig) {
		this.editConfig = editConfig;
	}

	/**
	 * Stored as an int, not a boolean; this class gives no meaning to particular values.
	 */
	public int getRequired() {
		return required;
	}

	public void setRequired(int required) {
		this.required = required;
	}

}

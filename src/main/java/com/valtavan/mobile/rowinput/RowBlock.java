/*
 * Holds one block of repeated rows tied to a link: the link's name, id and parameters, plus rows,
 * an array whose elements are the cell-name arrays of one region each. Parsing takes the start row
 * and column from the first cell of the first region, so the JSON needs a "link" object and at
 * least one region. buildJsonByNowAttrs writes back only link, rows and isInBlank; the clicked
 * cell, start position and delete index live only in memory.
 */
package com.valtavan.mobile.rowinput;

import org.json.JSONArray;
import org.json.JSONObject;

public class RowBlock {
	//linkname, linkid, linkparam, rows(json数组)
	private String linkName;	//linkid也确定着一个唯一的rowbolck
	private String linkId;
	private JSONObject linkParam;
	private JSONArray linkRows;
	//左侧+删除    的点击单元格name
	private String clickedCell = "";
	//起始位置
	private int startRow;
	private int startCol;
	//要删除的block在linkrows中的索引
	private int delindex;
	
	/**
	 * Set when the block's last region is kept as an empty region instead of being removed.
	 */
	private boolean isInBlank;
	
	public RowBlock(JSONObject rowblock){
		parse2Set(rowblock);
	}
	/**
	 * 从json转为属性
	 * @param rowblock
	 */
	public void parse2Set(JSONObject rowblock){
		JSONObject link = rowblock.optJSONObject("link");
		linkName = link.optString("name");
		linkId = link.optString("id");
		linkParam = link.optJSONObject("params");
		linkRows = rowblock.optJSONArray("rows");
		String firstCell = linkRows.optJSONArray(0).optString(0);
		CellLocation cl = new CellLocation(firstCell);
		startRow = cl.getRow();
		startCol = cl.getCol();
		isInBlank = rowblock.optBoolean("isInBlank");
	}
	/**
	 * 取出当前模型的Json对象（保存备用）
	 * @return
	 * @throws Exception
	 */
	public JSONObject buildJsonByNowAttrs() throws Exception{
		JSONObject link = new JSONObject();
		link.put("name", linkName);
		link.put("id", linkId);
		link.put("params", linkParam);
		JSONObject result = new JSONObject();
		result.put("link", link);
		result.put("rows", linkRows);
		result.put("isInBlank", isInBlank);
		return result;
	}
	/**
	 * 添加一行数据 
	 * @param colitems	单行数据网格对象存放的数组
	 */
	public void addRow(JSONArray colitems){
		// Appends to the current rows array in place.
		linkRows.put(colitems);
	}
	/**
	 * 删除某行数据
	 * @param index
	 */
	public void delRow(int index){
		int len = linkRows.length();
		// A fresh array is built, so a reference obtained earlier from getLinkRows still holds the
		// removed region. An index out of range removes nothing.
		JSONArray newrows = new JSONArray();
		for(int i = 0; i < len; i++) {
			if(i == index) {
				continue;
			}
			newrows.put(linkRows.optJSONArray(i));
		}
		linkRows = newrows;
	}
	public String getLinkName() {
		return linkName;
	}
	public void setLinkName(String linkName) {
		this.linkName = linkName;
	}
	public String getLinkId() {
		return linkId;
	}
	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}
	public JSONObject getLinkParam() {
		return linkParam;
	}
	public void setLinkParam(JSONObject linkParam) {
		this.linkParam = linkParam;
	}
	public JSONArray getLinkRows() {
		return linkRows;
	}
	public void setLinkRows(JSONArray linkRows) {
		this.linkRows = linkRows;
	}
	public String getClickedCell() {
		return clickedCell;
	}
	public void setClickedCell(String clickedCell) {
		this.clickedCell = clickedCell;
	}
	public int getStartRow() {
		return startRow;
	}
	public void setStartRow(int startRow) {
		this.startRow = startRow;
	}
	public int getStartCol() {
		return startCol;
	}
	public void setStartCol(int startCol) {
		this.startCol = startCol;
	}
	public int getDelindex() {
		return delindex;
	}
	public void setDelindex(int delindex) {
		this.delindex = delindex;
	}
	public boolean isInBlank() {
		return isInBlank;
	}
	public void setInBlank(boolean isInBlank) {
		this.isInBlank = isInBlank;
	}
	
}

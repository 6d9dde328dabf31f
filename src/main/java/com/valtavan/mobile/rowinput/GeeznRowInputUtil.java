/*
 * Names, locates and rewrites the offline text files of row-input reports, and resolves link
 * parameters that point at report cells. File names join the report id with an MD5 of the
 * parameters as flattened by params2String, so equal parameter sets always lead to the same data
 * and operation-record files. Deleting a region runs through delRowDataFromRowReportTxt, which
 * reads the shared ReportProperty and RowBlocksManager singletons. It records the deletion via
 * recordDelete, rewrites cells with delRowRegion and blocks with delBlockRegion, then writes the
 * cache and file back. calcParams and calcValueWhenRelationCell read cell values through
 * searchValueFromJsonCells.
 */
package com.valtavan.mobile.rowinput;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.valtavan.mobile.report.HistoryModel;
import com.valtavan.mobile.report.InputReportViewManager;
import com.valtavan.mobile.report.OffLineManager;
import com.valtavan.mobile.util.CipherUtils;
import com.ixrotor.mobile.inputreport.engine.NormalInputReportEngine;
import com.ixrotor.mobile.service.ReportProperty;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeeznRowInputUtil{
	private static final String TAG = "GeeznRowInputUtil";
	/**
	 * 拼装文件名
	 * @param reportId  报表id
	 * @param params 参数  uid=xxx&ordertime=yyyyMMdd...
	 * @return	文件名
	 */
	public static String encodeFileName(String reportId, String params){
		// Hashing keeps the name a fixed length whatever the parameter string holds, and equal
		// strings always map to the same file.
		String fileName = "rowinput_" + reportId + "_" + CipherUtils.md5(params)+".txt";
		return fileName;
	}
	public static String encodeFileName(String reportId, JSONObject params){
		// Flattening with sorted keys makes the hash depend only on the key/value pairs, not on
		// the order in which the JSON object yields them.
		String p = params2String(params);
		
		String fileName = "rowinput_" + reportId + "_" + p;
		
		Log.d("文件名加密", "加密前文件名为:" + fileName);
		
		// Only the hashed form is returned; the readable name exists just for the log line above.
		return "rowinput_" + reportId + "_" + CipherUtils.md5(p) +".txt";
	}
	/**
	 * 是否是对应的report数据文件
	 * @param fileName
	 * @param reportId
	 * @return
	 */
	public static boolean isRowInputFile(String fileName, String reportId) {
		String prefix1 = "rowinput_" + reportId + "_",
				prefix2 = "rowinput_operrec_" + reportId + "_";
		boolean inCondition = false;
		// Only names with at least one character before the first ".txt" qualify, and the part
		// before it must start with the data prefix or the operation-record prefix for this report
		// id.
		int index = fileName.indexOf(".txt");
		if(index > 0) {
			String fileNamePre = fileName.substring(0, fileName.indexOf(".txt"));
			if(fileNamePre.startsWith(prefix1) || fileNamePre.startsWith(prefix2)) {
				inCondition = true;
			}
		}
		return inCondition;
	}
	//唯一的文件记录文件名
	public static String encodeOperRecordFileName(String reportId, JSONObject params){
		// Uses the same flattening and hash as encodeFileName, so a data file and its
		// operation-record file differ only by the "operrec_" part.
		String p = params2String(params);
		return "rowinput_operrec_" + reportId + "_" + CipherUtils.md5(p) +".txt";
	}
	/**
	 * 通过report的id获取属于它的所有操作记录的文件
	 * @param id
	 * @return
	 */
	public static List<File> getAllRecordFilesById(String id) {
		String host = ReportProperty.getInstance().getHost();
		// The prefix ends with an underscore, so files of id 12 do not match a search for id 1.
		String namePre = "rowinput_operrec_" + id + "_";
		List<File> filelist = OffLineManager.listAllRowInputRecordFileNames(host, namePre);
		return filelist;
	}
	/**
	 * 参数json对象转普通参数串，用于文件名加密
	 * @param reportParams
	 * @return
	 */
	public static String params2String(JSONObject reportParams){
		// For {b:2,a:1} the result is "a=1&b=2"; a null or empty object gives "".
		String paramUrl = "";	
		if (reportParams != null){
			//先把key放进ArrayList里，再把ArrayList里的key进行升序排列
			List<String> keys = new ArrayList<String>();
			Iterator iter = reportParams.keys(); 
			while (iter.hasNext()) { 
				String key = iter.next().toString(); 
				keys.add(key);
			}
			// Ordering is by String comparison, so an upper-case key such as "B" sorts before "a".
			Collections.sort(keys);
			Iterator<String> iter1 = keys.iterator(); 
			while (iter1.hasNext()) { 
				String key = iter1.next(); 
				paramUrl += "&" + key + "=" + reportParams.optString(key);
			}
		}
		if(!"".equals(paramUrl)){
			paramUrl = paramUrl.substring(1);	//去掉第一个字符“&”
		}
		return paramUrl;
	}
	/**
	 * 参数尖尖串转Json对象，用于特殊报表的获取操作记录文件
	 * @param reportParams
	 * @return
	 */
	public static JSONObject string2Param(String reportParams){
		JSONObject paramJo = new JSONObject();
		if (reportParams != null){
			// For simple strings this reverses params2String: "uid=7&d=&x" yields {uid:"7"},
			// because pieces without exactly one '=' or with an empty value are dropped. All
			// values stay strings.
			String[] parr = reportParams.split("&");
			int len1 = parr.length;
			for (int i=0; i<len1; i++){
				String[] itemarr = parr[i].split("=");
				if (itemarr.length == 2){
					if (itemarr[1] != null && !"".equals(itemarr[1]))
						try {
							paramJo.put(itemarr[0], itemarr[1]);
						} catch (JSONException e) {
							e.printStackTrace();
						}
				}
			}
			return paramJo;
		}
		return paramJo;
	}
	/**
	 * 在所有单元格内搜索指定名称单元格数据
	 * @param cells
	 * @param cellName
	 * @return
	 */
	public static String searchValueFromJsonCells(JSONArray cells, String cellName){
		// Linear scan on each cell's "id"; the first match wins. Its "rv" is returned when
		// non-empty, otherwise its "v"; no match, or a null or empty array, gives "".
		if (cells == null || cells.length()<=0)
			return "";
		int len = cells.length();
		String s = "";
		for (int i=0; i<len; i++){
			JSONObject cell = cells.optJSONObject(i);
			String currcellName = cell.optString("id");
			if (currcellName.equals(cellName)){
				String realValue = cell.optString("rv");
				return realValue==null||"".equals(realValue)?cell.optString("v"):realValue;
			}
		}
		return s;
	}
	/**
	 * 在给出的报表json中寻找单元格数据
	 * @param reportPart
	 * @param cellName
	 * @return
	 */
	public static String searchValueFromReportJson(JSONObject reportPart, String cellName){
		if (reportPart == null)
			return "";
		// A missing "cells" array is null here, which the search turns into "".
		JSONArray cells = reportPart.optJSONArray("cells");
		return searchValueFromJsonCells(cells, cellName);
	}
	/**
	 * 从txt报表中删除指定的网格区域
	 * @param context
	 * @param rowblock	要删除的区域
	 * @return  返回删除的行的索引
	 */
	public static List delRowDataFromRowReportTxt(Context context, RowBlock rowblock){	
		//通过rowblock获取被删除行的索引，在reportJson中删除该索引下的报表区域，返回要删除的行
		List result = new ArrayList();
		// Every step reads shared state: the latest history model supplies the report id and
		// parameters, and the row report cache must already hold that id.
		HistoryModel latestHm = ReportProperty.getInstance().getLatestHm();
		InputReportViewManager manager = latestHm.getInputReportManager();
		JSONObject viewJson = manager.getGenerateReportViewJsonObj();
		String reportid = viewJson.optString("reportId");
		JSONObject reportParams = viewJson.optJSONObject("reportParams");
		//需要动态计算报表参数
		reportParams = calcParams(null, reportParams, false);
		
		// A missing cache entry throws before anything is changed.
		RowInputReportCache rowInput = ReportProperty.getInstance().getRowReportByID(reportid);
		if(rowInput == null) {
			throw new RuntimeException("未找到［" + reportid + "］对应的报表数据");
		}
		String txtContent = rowInput.getReportData();
		JSONObject txtJson;
		try {
			txtJson = new JSONObject(txtContent);
			JSONObject rpt = txtJson.optJSONObject("result").optJSONObject("rpt");
			JSONObject body = rpt.optJSONObject("body");		
			// Cells are keyed by the hash of their id; recordDelete and the row-height lookup
			// below find cells this way.
			SparseArray<JSONObject> cellDatas = cellData2SparseArray(body.optJSONArray("cells"));
			//获取连接下的第一个单元格
			JSONArray items = rowblock.getLinkRows().optJSONArray(rowblock.getDelindex());
			// The first cell of the region being deleted gives its starting row.
			String firstCellDelRegion = items.optString(0);
			CellLocation startCLInRegion = new CellLocation(firstCellDelRegion);
			//获取连接下的任意一个单元格，并获取该单元格所占行数（并行链接的情况下，每一个连接包含的行数肯定一样的）
			int rowcount = cellDatas.get(rowblock.getLinkRows().optJSONArray(0).optString(0).hashCode()).optJSONObject("sSty").optJSONObject("val").optInt("row");
			for(int i = startCLInRegion.getRow(); i < startCLInRegion.getRow() + rowcount; i++) {
				result.add(i);
			}
			boolean needRetain = false;
			// When only one region is left it is kept and only emptied, and the block is flagged
			// as blank, so the block keeps one empty region.
			if(rowblock.getLinkRows().length() == 1) {
				rowblock.setInBlank(true);
				needRetain = true;
			}
			//从特殊文件中删除要删除的行
			//只有当rowblock下只有一个link的时候，保留区域，不删除，并设置isInBlank状态
			//从rowblock记录数据中找到要删除的index。其中的单元格名称在保存操作记录的时候需要
			recordDelete(result, cellDatas, rowblock);
			
			// The body's whole cell array is replaced. In retain mode the kept cells are the same
			// objects, cleared in place.
			body.put("cells", delRowRegion(result, cellDatas, needRetain));
			
			if(needRetain) {
				List<RowBlock> listBlocks = RowBlocksManager.getInst().getRowBlocks();
				RowBlocksManager.getInst().addOrReplaceBlock2List(listBlocks, rowblock);
				rpt.put("rowBlocks", RowBlocksManager.getInst().model2Json(listBlocks));
			} else {
				// Otherwise the region is removed from the block and later regions move up by the
				// number of deleted rows.
				rpt.put("rowBlocks", delBlockRegion(result, rowblock));
			}
			txtJson.optJSONObject("result").put("rpt", rpt);
			
			// Cache and file receive the same text, and the file name uses the resolved
			// parameters.
			String fileName = encodeFileName(reportid, reportParams);
			rowInput.setReportData(txtJson.toString());
			OffLineManager.offLine_writeTxt2SDCard(txtJson.toString(), fileName, ReportProperty.getInstance().getHost());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
		
	}
	
	private static void recordDelete(List rows, SparseArray<JSONObject> cellDatas, RowBlock rowblock) {
		// Stores one delete entry. The link id and resolved link parameters identify the record,
		// and the row maps each deleted cell's "sc" value to element 0 of that cell's current
		// input data from the engine.
		HistoryModel hm = ReportProperty.getInstance().getLatestHm();
		String linkId = RowReportParams.getInst().getLinkid();
		JSONObject params = RowReportParams.getInst().getLinkParams();
		params = calcParams(null, params, false);
		RowInputOperRecord operRecord = new RowInputOperRecord(linkId, params, null);
		
		JSONArray linkrows = rowblock.getLinkRows();
		JSONArray linkcells = linkrows.optJSONArray(rowblock.getDelindex());
		int len = linkcells.length();
		JSONObject recordrow = new JSONObject();
		for(int i = 0; i < len; i++) {
			String cellName = linkcells.optString(i);
			String[] cellValue = hm.getInputEngine().getUpdateDataByCellName(cellName);
			try {
				String recordCellName = cellDatas.get(cellName.hashCode()).optString("sc");
				recordrow.put(recordCellName, cellValue[0]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		operRecord.delete(recordrow);
		
		operRecord.store2file();
	}
	
	private static JSONArray delBlockRegion(List rows, RowBlock rowblock) {
		// Builds a new rows array without the deleted region. Earlier regions are copied
		// unchanged, and later ones shift up by the deleted row count; deleting a 2-row region
		// moves a cell in row 9 of a later region to row 7.
		JSONArray newrows = new JSONArray();
    	JSONArray itemrows = rowblock.getLinkRows();
    	int len = itemrows.length();
    	for(int i = 0; i < len; i++) {
    		//将该索引下的区域不计入新的rows中
    		if(i == rowblock.getDelindex()) {
    			continue;
    		}
    		JSONArray regioncells = itemrows.optJSONArray(i);
    		if(i > rowblock.getDelindex()) {
    			int celllen = regioncells.length();
    			for(int j = 0; j < celllen; j++) {
    				String cellName = regioncells.optString(j);
    				CellLocation curr = new CellLocation(cellName);
    				curr.positionChange(-rows.size(), 0);
    				try {
						// Names are replaced inside the existing region arrays, so those arrays
						// change in the old rows as well.
						regioncells.put(j, curr.getNameAfterChange());
					} catch (JSONException e) {
						e.printStackTrace();
					}
    			}
    		}
    		newrows.put(regioncells);
    	}
    	// The updated block replaces its entry in the manager's list, and the JSON of all blocks
    	// is returned for storage under "rowBlocks".
    	rowblock.setLinkRows(newrows);
    	List<RowBlock> listBlocks = RowBlocksManager.getInst().getRowBlocks();
		RowBlocksManager.getInst().addOrReplaceBlock2List(listBlocks, rowblock);
		return RowBlocksManager.getInst().model2Json(listBlocks);
	}
	/**
	 * 在整个报表json中删除指定的行区域
	 * @param rows			要删除的行索引
	 * @param cells			整个报表中的所有单元格数据
	 * @param needRetain	是否保留区域（只是删除区域内输入格数据）
	 * @return
	 */
	private static JSONArray delRowRegion(List rows, SparseArray<JSONObject> cells, boolean needRetain){
		// The first pass measures the pixel height removed. delTop is the smallest y among
		// deleted-row cells, and belowTop the smallest y among cells below every deleted row. With
		// 120 and 180, delHeight is 60; if either set is empty, nothing moves vertically.
		JSONArray cellsnew = new JSONArray();
		int len = cells.size();
		int regionRowCount = rows.size();
		if(len > 0) {
			int delTop = Integer.MAX_VALUE, belowTop = Integer.MAX_VALUE;
			for (int i = 0; i < len; i++) {
				JSONObject c = cells.valueAt(i);
				int row = new CellLocation(c.optString("id")).getRow();
				if(rows.contains(row)) {
					delTop = Math.min(delTop, c.optInt("y"));
				} else if(largerThan(row, rows)) {
					belowTop = Math.min(belowTop, c.optInt("y"));
				}
			}
			int delHeight = (delTop != Integer.MAX_VALUE && belowTop != Integer.MAX_VALUE) ? belowTop - delTop : 0;
			for (int i = 0; i < len; i++) {
				// Cells are visited in key order, that is by id hash, so the new array is not in
				// grid order.
				JSONObject cell = cells.get(cells.keyAt(i));
				String cellidNow = cell.optString("id");
				CellLocation clnow = new CellLocation(cellidNow);
				if(rows.contains(clnow.getRow())) { //数据未改动时只需要html片段中标签，两个需要更新的东西  y 和 id
					if(!needRetain) {//不需要保留，就直接删除该单元格
						continue;
					} else {//需要保留就要将单元格内容清空
						try {
							cell.put("v", "");
							cell.put("rv", "");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					
				} 
				// Only in delete mode do cells below the region move. Their row drops by the
				// region's row count and their y by delHeight, and their "l" and "t" references
				// shift the same way unless they are "-1". Cells above the region stay as they
				// are.
				if(!needRetain) {
					if(largerThan(clnow.getRow(), rows)) {
						try {
							int r = clnow.getRow() - regionRowCount;
							int c = clnow.getCol();
							cell.put("id", new CellLocation(r, c).getName());
							cell.put("y", cell.optInt("y") - delHeight);
							String left = cell.optString("l");
							if("-1".equals(left)) {
								cell.put("l", "-1");
							} else {
								CellLocation leftcl = new CellLocation(left);
								leftcl.positionChange(-regionRowCount, 0);
								cell.put("l", leftcl.getNameAfterChange());
							}
							String top = cell.optString("t");
							if("-1".equals(top)) {
								cell.put("t", "-1");
							} else {
								CellLocation topcl = new CellLocation(top);
								topcl.positionChange(-regionRowCount, 0);
								cell.put("t", topcl.getNameAfterChange());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				cellsnew.put(cell);
			}
			return cellsnew;
		} else {
			return cellsnew;
		}
	}
	/**
	 * 判断某个数值是否大于List集合中的所有数字
	 * @param rowindex
	 * @param rows
	 * @return
	 */
	private static boolean largerThan(int rowindex, List rows) {
		// An empty list gives true. With rows [5, 6], row 7 gives true, while rows 6 and 2 give
		// false.
		boolean result = true;
		for(Iterator iter = rows.iterator(); iter.hasNext();) {
			Integer curr = (Integer)iter.next();
			if(rowindex > curr) {
				continue;
			} else {
				return false;
			}
		}
		return result;
	}
	/**
	 * 计算跟其他单元格有关的特殊控件的自定义赋值
	 * @param cells
	 * @param sSty
	 * @return
	 */
	public static String[] calcValueWhenRelationCell(JSONArray cells, JSONObject sSty){
		// Null is returned when the row-block flag is 1, when there is no style, when the style
		// type is not "linkCell", or when no block of the linked report contains the relation
		// cell.
		if (RowReportParams.getInst().getRowBlocksFlag() == 1)
			return null;
		if (sSty == null)
			return null;
    	String styType = sSty.optString("type");
    	if (styType == null || "".equals(styType) || !"linkCell".equals(styType))//不是linkCell特殊控件
    		return null;
    	
    	JSONObject valJO = sSty.optJSONObject("val");
    	String linkid = valJO.optString("id");
		JSONObject params = valJO.optJSONObject("params");
		//如果是输入报表则需要动态按照键盘输入的值联动参数
		calcParams(cells, params, false);
		String relationCell = valJO.optString("cell");
    	// The linked report must already be cached under its id; otherwise a RuntimeException is
    	// thrown.
    	RowInputReportCache rp = ReportProperty.getInstance().getRowReportByID(linkid);
		if (rp == null)
			throw new RuntimeException("未找到[" + linkid + "]报表对应的数据");
		String fileContent = rp.getReportData();
		JSONObject jso = null;
		try {
			jso = new JSONObject(fileContent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject rpt = jso.optJSONObject("result").optJSONObject("rpt");
		List<RowBlock> rowblocks = RowBlocksManager.getInst().parseJson2ModelNotStore(rpt.optJSONArray("rowBlocks"));
		RowBlock rowblock = RowBlocksManager.getInst().searchRowBlock(relationCell, rowblocks);
    	if(rowblock == null) {
    		return null;
    	}
    	String v = null;
    	String rv = null;
    	int rowindex = RowReportParams.getInst().getRowIndexInReport();
		CellLocation cl = new CellLocation(relationCell);
		// The target is the relation cell's column at the row index held in RowReportParams. For
		// example, column 3 with row index 12 selects the cell at row 12, column 3.
		CellLocation afterExpandCell = new CellLocation(rowindex, cl.getCol());
		JSONObject body = rpt.optJSONObject("body");
		JSONArray desCells = body.optJSONArray("cells");
		//在选择一行记录之后，再次打开的时候，由于参数并不变，条件一直是对的。是否可以每次都执行？（比如执行计算的时候）
		//保证cells按themeId排序的情况下，可以提高效率
		int desLen = desCells.length();
		for(int i = 0; i < desLen; i++) {
			JSONObject desCell = desCells.optJSONObject(i);
			if(afterExpandCell.getName().equals(desCell.optString("id"))) {
				v = desCell.optString("v");
				rv = desCell.optString("rv");
				// Returns {v, rv} of the first cell whose id matches; null if none matches.
				return new String[]{v,rv};
			}
		}
		
		return null;
    }
	/**
	 * 判断指定id是否在相同的submitgroup中（用于在链接时刷新数据）
	 * @param linkid
	 * @param submitGroup
	 * @return
	 */
	public static boolean judgeInGroup(String linkid, JSONArray submitGroup) {
		boolean result = false;
		// A null or empty group never matches.
		if(submitGroup == null || submitGroup.length() <= 0) {
			return false;
		}
		int len = submitGroup.length();
		for(int i = 0; i < len; i++){
			if(linkid.equals(submitGroup.optString(i))) {
				return true;
			}
		}
		return result;
	} 
	public static JSONObject cloneJsonObject(JSONObject srcJson) {
		// Copies top-level keys into a new object. Values are stored by reference, so nested
		// objects are shared with the source. The "ip" key gets a fresh object holding only an
		// empty "inDT".
		JSONObject result = new JSONObject();
		Iterator iter = srcJson.keys(); 
		while (iter.hasNext()) { 
			String key = iter.next().toString(); 
			try {
				if("ip".equals(key)) {
					JSONObject jo = new JSONObject();
					jo.put("inDT", "");
					result.putOpt(key, jo);
				} else {
					result.putOpt(key, srcJson.opt(key));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	//对单元格数据集合排序
	public static JSONArray sortCellsByCellName(JSONArray cells) {
		// In-place selection sort on row * 1000 + col, so row 3, column 5 (3005) comes before row
		// 4, column 0 (4000). The same array is returned.
		int len = cells.length();
		for(int i = 0; i < len; i++) {
			JSONObject cell = cells.optJSONObject(i);
			CellLocation cl = new CellLocation(cell.optString("id"));
			int currNum = cl.getRow() * 1000 + cl.getCol();
			int minNum = currNum;
			int minIndex = i;
			for(int j = i + 1; j < len; j++) {
				JSONObject cellj = cells.optJSONObject(j);
				CellLocation clj = new CellLocation(cellj.optString("id"));
				int currNumj = clj.getRow() * 1000 + clj.getCol();
				minNum = Math.min(minNum, currNumj);
				// When several cells share the smallest key, the last one found is swapped in,
				// even over cell i itself.
				if(minNum == currNumj) {
					minIndex = j;
				}
			}
			if(minIndex != i) {
				JSONObject tmp = cells.optJSONObject(i);
				try {
					cells.put(i, cells.optJSONObject(minIndex));
					cells.put(minIndex, tmp);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return cells;
	}
	public static boolean dealBackAction(){
		return false;
	}
	/**
	 * 计算要链接的参数json中包含单元格地址的值
	 * @param cells			单元格json集合
	 * @param params		参数json对象
	 * @param isInput		若是单元格集合来自可输入单元格，则是true，否则是false
	 * @return
	 */
	public static JSONObject calcParams(JSONArray cells, JSONObject params, boolean isInput){
		// When cells is null, they are taken from the latest history model's report JSON,
		// unwrapping a top-level "result" if one is present.
		HistoryModel hm = ReportProperty.getInstance().getLatestHm();
		NormalInputReportEngine engine = null;
		if(cells == null) {
			JSONObject reportjo = hm.getReportJsonObj();
			if(reportjo.has("result")) {
				reportjo = reportjo.optJSONObject("result");
			}
			cells = reportjo.optJSONObject("rpt").optJSONObject("body").optJSONArray("cells");
		}
		if (hm != null) {
			engine = hm.getInputEngine();
		}
		if (params != null) {
			// Values starting with "=" name a cell and are replaced by that cell's value; other
			// values are copied as strings. So "=" plus a cell name whose rv is "20" becomes "20",
			// while "1" stays "1". A null params is returned unchanged.
			JSONObject calced = new JSONObject();
			Iterator iter = params.keys();
			while(iter.hasNext()){
				String paramKey = iter.next().toString();
				String paramValue = params.optString(paramKey);
				if (paramValue != null && paramValue.startsWith("=")){
					String paramCellName = paramValue.substring(1);
					// For input cells the engine's pending data wins: element 1 is used when the
					// array has at least two entries, otherwise the value is read from cells.
					if (isInput) {
						String[] value = engine.getUpdateDataByCellName(paramCellName);
						if(value != null && value.length >= 2) {
							paramValue = value[1];
						} else {
							//此时，数据在动态参数键盘已经关闭后才产生，因此需要从整个cells里面去取
							paramValue = GeeznRowInputUtil.searchValueFromJsonCells(cells, paramCellName);
						}
					} else {
						paramValue = GeeznRowInputUtil.searchValueFromJsonCells(cells, paramCellName);
					}
				}
				try {
					// Values go into a new object, so the params being iterated are not changed.
					calced.put(paramKey, paramValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return calced;
		} else {
			return params;
		}
	}
	/**
	 * 单元格数据JSONArray对象 转 SparseArray对象
	 * @param cells
	 * @return
	 */
	public static SparseArray cellData2SparseArray(JSONArray cells){
		// Keys are id hash codes, so a later cell whose id hashes the same replaces an earlier
		// one.
		SparseArray<JSONObject> sa = new SparseArray<JSONObject>();
		int len = cells.length();
		for (int i=0; i<len; i++){
			JSONObject cell = cells.optJSONObject(i);
			String id = cell.optString("id");
			sa.put(id.hashCode(), cell);
		}
		return sa;
	}
	/**
	 * SparseArray 转 JSONArray
	 * @param cells
	 * @return
	 */
	public static JSONArray sparseArray2CellData(SparseArray<JSONObject> cells){
		// Output follows SparseArray key order, which is ascending hash, not the original cell
		// order.
		JSONArray result = new JSONArray();
		int len = cells.size();
		for (int i=0; i<len; i++){
			int cellhash = cells.keyAt(i);
			JSONObject celljson = cells.get(cellhash);
			result.put(celljson);
		}
		return result;
	}
	/**
	 * 拼装提交的json串 
	 * @param context
	 * @param linkid
	 * @param linkName
	 * @param linkParams
	 * @param action
	 * @param externParams
	 */
	public static JSONObject buildLinkparam(Context context, String linkid, String linkName, JSONObject linkParams, String action, JSONObject externParams){
		Log.d(TAG, "rowreport link to inputActivity");
		
		String host = ReportProperty.getInstance().getHost();
		// The context must be an Activity, because it is cast here for the size lookups.
		Activity ira = (Activity)context;
		String userName = ReportProperty.getInstance().getUserName();
		String passWD = ReportProperty.getInstance().getUserPassword();
		
		String w = String.valueOf(ReportProperty.getInstance().getDeviceWidth(ira));
		
		// Height left for the report: device height minus the top bar, bottom bar and notification
		// bar, e.g. 1920 - 96 - 120 - 72 = 1632.
		String h = String.valueOf(ReportProperty.getInstance().getDeviceHeight(ira) - ReportProperty.getInstance().getTopBarHeight(context)
				- ReportProperty.getInstance().getBottomBarHeight(ira) - ReportProperty.getInstance().getDeviceNotificationBarHeight(ira));
		// Every message built here uses report type "8".
		String reportType = "8";
		JSONObject forwardMsg = new JSONObject();
		try {
			forwardMsg.putOpt("action",action)
					.putOpt("reportId",linkid)
					.putOpt("reportType", reportType)
					.putOpt("host",host)
					.putOpt("w", w)
					.putOpt("h", h)
					.putOpt("userName",userName)
					.putOpt("passWord",passWD)
					.putOpt("reportName", linkName)
					.putOpt("reportParams", linkParams);
			// Extra parameters are copied after the base fields, so a key such as "action" in
			// externParams overwrites the base value.
			if (externParams != null) {
				Iterator iter = externParams.keys();
				while(iter.hasNext()){
					String key = iter.next().toString();
					forwardMsg.putOpt(key, externParams.opt(key));
				}
				return forwardMsg;
			} else {
				return forwardMsg;
			}
		} catch (JSONException e) {
			// On a JSON error the partly filled message is still returned.
			e.printStackTrace();
		}
		return forwardMsg;
	}
	
	
}

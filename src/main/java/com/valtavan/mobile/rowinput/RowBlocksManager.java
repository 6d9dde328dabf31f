/*
 * Keeps one shared, process-wide list of row blocks built from a JSON array, plus helpers that
 * parse, search, serialize and merge block lists, either on that stored list or on a list the
 * caller passes in. parseJson2Model fills the stored list and model2Json() turns it back into
 * JSON. clearStoredRowBlocks empties the list and sets it to null, so model2Json() needs a
 * parseJson2Model or setRowBlocks call after any clear. searchRowBlock writes the clicked cell and
 * row index into the block it finds, so it changes shared state as well as returning a value.
 */
package com.valtavan.mobile.rowinput;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 填报块信息管理器。
 */
public class RowBlocksManager {
	/**
	 * Created eagerly with the class; the private constructor below makes this the only instance.
	 */
	private static RowBlocksManager _inst = new RowBlocksManager();
	
	/**
	 * Null until parseJson2Model or setRowBlocks runs, and null again after clearStoredRowBlocks.
	 */
	private List<RowBlock> rowBlocks;
	
	private RowBlocksManager(){}
	
	public static RowBlocksManager getInst(){
		return _inst;
	}
	
	/**
	 * 清除已存的填报块信息。
	 */
	public void clearStoredRowBlocks(){
		if( rowBlocks!=null ){
			// Clearing before dropping the reference also empties the list for any caller still
			// holding it from getRowBlocks.
			rowBlocks.clear();
			rowBlocks = null;
		}
	}
	
	/**
	 * 解析填报块拼成的JSONArray，将解析后的值放入{@link RowBlocksManager#rowBlocks}
	 * @param rowBlocks
	 */
	public void parseJson2Model(JSONArray rowBlocks){
		// Each call builds a fresh list, so a list obtained earlier from getRowBlocks is not
		// changed.
		this.rowBlocks = new ArrayList<RowBlock>();
		int len = rowBlocks.length();
		for( int i=0; i<len; i++ ){
			JSONObject rowBlock = rowBlocks.optJSONObject(i);
			// Entries that are not JSON objects are skipped, so [ {..}, 5, {..} ] yields two
			// blocks.
			if( rowBlock!=null ){
				RowBlock block = new RowBlock(rowBlock);
				this.rowBlocks.add(block);
			}
		}
	}
	
	/**
	 * 解析填报块拼成的JSONArray，但不存到{@link RowBlocksManager#rowBlocks}，而是放到指定的列表中
	 * @param rowBlocks
	 */
	public List<RowBlock> parseJson2ModelNotStore(JSONArray rowBlocks){
		List<RowBlock> rbs = new ArrayList<RowBlock>();
		int len = rowBlocks.length();
		for( int i=0; i<len; i++ ){
			JSONObject rowBlock = rowBlocks.optJSONObject(i);
			// Every entry yields a block, including one for which optJSONObject returned null, so
			// the result always has the array's length.
			RowBlock block = new RowBlock(rowBlock);
			rbs.add(block);
		}
		return rbs;
	}
	
	/**
	 * 在指定的列表中查找指定cellid关联的{@code RowBlock}
	 * @param cellid
	 * @return
	 */
	public RowBlock searchRowBlock(String cellid, List<RowBlock> rbs){
		RowBlock rowblock = null;
		// A null or empty id returns null without scanning any block.
		if( cellid==null || "".equals(cellid) ){
			return null;
		}
		if( rbs==null || rbs.size()<=0 ){
			return null;
		}
		Iterator<RowBlock> iter = rbs.iterator();
		while( iter.hasNext() ){
			rowblock = iter.next();
			// linkRows is an array of rows, each an array of cell ids. The first match in list
			// order, then row order, wins: with [["A1","B1"],["A2","B2"]] and "B2", the delete
			// index is 1.
			JSONArray linkRows = rowblock.getLinkRows();
			int rowcount = linkRows.length();
			JSONArray colitems;
			for( int i=0; i<rowcount; i++ ){
				colitems = linkRows.optJSONArray(i);
				int colcount = colitems.length();
				for( int j=0; j<colcount; j++ ){
					if( cellid.equals(colitems.optString(j)) ){
						// The found block is changed in place, so other holders of the same list
						// also see the clicked cell and index.
						rowblock.setClickedCell(cellid);
						rowblock.setDelindex(i);//发生删除行的行索引
						return rowblock;
					}
				}
			}
			// Reset after each miss so the variable never holds a block that did not match.
			rowblock = null;
		}
		return null;
	}
	
	/**
	 * 将model对象转为JSON对象{@link RowBlocksManager#rowBlocks}
	 * @return
	 */
	public JSONArray model2Json(){
		JSONArray array = new JSONArray();
		// Uses the stored list directly, so if it is null this call throws.
		Iterator<RowBlock> iter = rowBlocks.iterator();
		while( iter.hasNext() ){
			RowBlock model = iter.next();
			try {
				array.put(model.buildJsonByNowAttrs());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return array;
	}
	
	/**
	 * 将model对象转为JSON对象<code>blocks</code>
	 * @param blocks
	 * @return
	 */
	public JSONArray model2Json(List<RowBlock> blocks){
		// Returns null, not an empty array, when the list is null or empty.
		JSONArray array = null;
		if( blocks!=null && blocks.size()>0 ){
			array = new JSONArray();
			Iterator<RowBlock> iter = blocks.iterator();
			while( iter.hasNext() ){
				RowBlock model = iter.next();
				try {
					array.put(model.buildJsonByNowAttrs());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return array;
	}
	
	/**
	 * 添加给定的填报块对象到列表<code>blocks</code>中，若列表<code>blocks</code>已包含之，则更新之
	 * @param blocks
	 * @param rowBlock
	 */
	public void addOrReplaceBlock2List( List<RowBlock> blocks, RowBlock rowBlock ){
		int i=0;
		int replaceIndex = -1;
		Iterator<RowBlock> iter = blocks.iterator();
		while( iter.hasNext() ){
			RowBlock rb = iter.next();
			// Blocks are matched by link name. The first equal entry is replaced at its own index;
			// otherwise the block is appended. With names [a,b,c], a new b replaces index 1.
			if( rb.getLinkName().equals(rowBlock.getLinkName()) ){
				replaceIndex = i;
				break;
			}
			i++;
		}
		if( replaceIndex!=-1 ){
			blocks.set(replaceIndex, rowBlock);
		}else{
			blocks.add(rowBlock);
		}
	}
	
	/**
	 * Returns the live stored list, not a copy.
	 */
	public List<RowBlock> getRowBlocks() {
		return rowBlocks;
	}
	
	public void setRowBlocks(List<RowBlock> rowBlocks) {
		this.rowBlocks = rowBlocks;
	}
	
}

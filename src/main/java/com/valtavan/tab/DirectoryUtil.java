/*
 * Keeps app-wide references in one eagerly built instance and flattens a nested JSON directory
 * tree into a map. The instance holds a group handler, a directory screen handler and a home
 * report view manager, and the two setHandler overloads are told apart only by parameter type.
 * getCatalog turns each array entry into a ReportDir keyed by resid, then doChildren recurses into
 * that entry's children array, so nodes of every depth end up in the same flat map.
 */
package com.valtavan.tab;

import android.util.Log;

import com.valtavan.mobile.report.ReportViewManager;
import com.valtavan.mobile.util.GeeznLog;
import com.valtavan.mobile.util.ReportDir;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectoryUtil {
	
	private static DirectoryUtil single = new DirectoryUtil();
	private ReportViewManager homeViewManager = null;
	
	/**
	 * groupHandler，ActivityGroup中的Handler。
	 */
	private RootActivityGroup.GroupHandler groupHandler = null;
	public void setHandler(RootActivityGroup.GroupHandler handler){
		groupHandler = handler;
	}
	public RootActivityGroup.GroupHandler getGroupHandler(){
		return groupHandler;
	}
	
	/**
	 * dirhandler，目录结构界面Handler。
	 */
	private DirectoryActivity.DirHandler dirhandler = null;
	public void setHandler(DirectoryActivity.DirHandler handler){
		dirhandler = handler;
	}
	public DirectoryActivity.DirHandler getDirHandler(){
		return dirhandler;
	}
	
	
    public ReportViewManager getHomeViewManager() {
		return this.homeViewManager;
	}
	public void setHomeViewManager(ReportViewManager reportViewManager) {
		this.homeViewManager = reportViewManager;
	}

	//单态
    public static DirectoryUtil getInstance(){
    	return single;
    }

	/**
	 * An entry with an empty resid is keyed by its resname, and a later entry with the same key
	 * replaces an earlier one; an exception on one entry is logged and the loop moves on to the
	 * next.
	 */
	public static void getCatalog(JSONArray ja, Map<String, ReportDir> dirMap) {
		for (int i = 0; i < ja.length(); i++) {
			try {
				ReportDir sri = new ReportDir();
				JSONObject jo = ja.getJSONObject(i);
				String resid = jo.optString("resid").toString();
				String resname = jo.optString("resname").toString();
				if (resid == null || "".equals(resid))
					resid = resname;
				sri.setResid(resid);
				sri.setRestype(jo.optString("restype").toString());
				sri.setResname(resname);
				sri.setResdesc(jo.optString("resdesc").toString());
				sri.setRaq(jo.optString("raq"));
				sri.setArgRaq(jo.optString("argRaq"));
				sri.setShowQry(jo.optString("showQry"));
				dirMap.put(sri.getResid(), sri);
				// The parent is stored before its children, so the map is filled depth-first with
				// each parent ahead of its subtree.
				doChildren(ja, i, dirMap);
			} catch (Exception e) {
				e.printStackTrace();
				GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
			}
		}
	}

	public static void doChildren(JSONArray ja, int i,
			Map<String, ReportDir> dirMap) {
		try {
			JSONArray childrens = ja.getJSONObject(i).getJSONArray("children");
			if (childrens.length() > 0) {
				getCatalog(childrens, dirMap);
				// 递归到叶子节点
			}
		} catch (JSONException e) {
			// 该目录没有子目录
		}
	}
}

/*
 * Shows a report catalogue inside a parent activity group, either as a directory tree built from a
 * JSON "reports" array or as a history of opened items kept in shared preferences. onCreate picks
 * the mode from the forwardMsg extra. DirHandler, registered with DirectoryUtil, later switches
 * modes, reloads data or toggles between list and grid. The open folder is held as an id path in
 * RootActivityGroup, and getDirectoryJson replays that path from the root. Tapping a folder
 * descends into it; tapping any other item appends it to the history string and starts a report
 * screen chosen by type and display mode.
 */
package com.valtavan.tab;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavan.mobile.directory.IconifiedText;
import com.valtavan.mobile.directory.directoryAdapter;
import com.valtavan.mobile.directory.gridViewAdapter;
import com.valtavan.mobile.report.OffLineManager;
import com.valtavan.mobile.util.GeeznLog;
import com.valtavan.mobile.util.GeeznResourceInflater;
import com.valtavan.mobile.util.ReportDir;
import com.ixrotor.mobile.group.activities.DrawGroupReportActivity;
import com.ixrotor.mobile.group.activities.NormalGroupActivity;
import com.ixrotor.mobile.group.utils.NormalGroupUtils;
import com.ixrotor.mobile.service.ReportProperty;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectoryActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Message codes handled by DirHandler. TOP_SWITCH is also sent to the group handler when a
	 * folder is entered.
	 */
	private static final int TOP_BACK = 0;
	private static final int TOP_SWITCH = 1;
	private static final int DIR_VISIT = 2;
	private static final int DIRECTORY = 3;
	private static final int DIRECTORY_REFRESH = 4;

	/**
	 * Children of the folder being shown. It is set by getDirectoryJson and when a folder is
	 * tapped, and it is static, so every instance shares it.
	 */
	public static JSONArray temp = null;
	/**
	 * The JSONArray last passed to browseTo. onItemClick casts it back to find the tapped item's
	 * type and flags.
	 */
	public static Object currentDirectory = null;
	private List<IconifiedText> directoryEntries = new ArrayList<IconifiedText>();

	private String selectedResName = "";
	private String selectedResID = "";
	private String resType;

	private JSONObject resDirectoryJson;

	private RefreshListView mListView;
	private LinearLayout listParent;
	private LinearLayout gridParent;

	private GridView gridView;
	/**
	 * True shows the list and false shows the grid. Because it is static, the choice carries over
	 * to new instances; it also decides the position offset in onItemClick.
	 */
	public static boolean isDir = true;
	private TextView list_empty;
	private TextView grid_empty;

	private RootActivityGroup.GroupHandler groupHandler;
	private DirectoryActivity dirCxt;

	private directoryAdapter directoryAdapter;
	/**
	 * Read from the tapped item's JSON or from its history record. When set, it selects the web
	 * view screen even while the global show mode is off.
	 */
	private boolean useAppview = false;
	/**
	 * True while the history list is shown and false for the directory tree. It decides which
	 * entry list onItemClick and the refresh listener use.
	 */
	public static boolean isVisit = false;
	private List<IconifiedText> visitEntries = new ArrayList<IconifiedText>();
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
	    dirCxt = this;
	    
		// Registers DirHandler with the shared DirectoryUtil so the group can send it the codes
		// above, and takes the group's handler for messages sent back.
		DirectoryUtil.getInstance().setHandler(new DirHandler());
		groupHandler = DirectoryUtil.getInstance().getGroupHandler();

		setContentView(GeeznResourceInflater.getResourceIDByValue(dirCxt, "layout", "gez_directory_data"));
		initUI();

		Intent intent = getIntent();
		String forwardMsg = intent.getStringExtra("forwardMsg");
		// An empty string selects history mode. Any other value is parsed as the directory JSON; a
		// parse failure is only logged, and no adapter is set.
		if ("".equals(forwardMsg)) {
			isVisit = true;
			createVisitData();
		} else {
			try {
				isVisit = false;
				resDirectoryJson = new JSONObject(intent.getStringExtra("forwardMsg"));
				creatDirListData();
			} catch (JSONException e) {
				e.printStackTrace();
				GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
			}
		}
	}

	private void initUI() {
		mListView = (RefreshListView) findViewById(GeeznResourceInflater.getResourceIDByValue(dirCxt,"id", "file_list"));
		mListView.setSelection(0);
		mListView.setOnItemClickListener(this);
		// Pull-to-refresh: online in directory mode, this only asks the group to reload, and the
		// spinner is stopped by the DIRECTORY_REFRESH case of DirHandler. History mode or offline
		// state just redraws and stops at once.
		mListView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if(ReportProperty.getInstance().getNetState() == ReportProperty.NET_ONLINE){
					if(isVisit){
						directoryAdapter.notifyDataSetChanged();
						mListView.onRefreshComplete();
					}
					else
					{
						// 请求父容器刷新目录
						Message msg = new Message();
						msg.what = 5;
						groupHandler.sendMessage(msg);
					}
				}
				else{
					directoryAdapter.notifyDataSetChanged();
					mListView.onRefreshComplete();
				}
			}
		});
		
		gridView = (GridView) findViewById(GeeznResourceInflater.getResourceIDByValue(dirCxt, "id", "gridView"));
		gridView.setSelection(0);
		gridView.setOnItemClickListener(this);

		listParent = (LinearLayout) findViewById(GeeznResourceInflater.getResourceIDByValue(dirCxt,"id", "list_parent"));
		gridParent = (LinearLayout) findViewById(GeeznResourceInflater.getResourceIDByValue(dirCxt,"id", "gridView_parent"));

		// The starting layout follows the static isDir, which may have been changed by an earlier
		// instance.
		if (isDir) {
			listParent.bringToFront();
			gridParent.setVisibility(View.GONE);
		} else {
			gridParent.bringToFront();
			listParent.setVisibility(View.GONE);
		}

		list_empty = (TextView) findViewById(GeeznResourceInflater.getResourceIDByValue(dirCxt, "id",
				"list_empty"));
		grid_empty = (TextView) findViewById(GeeznResourceInflater.getResourceIDByValue(dirCxt, "id",
				"grid_empty"));
	}

	/**
	 * Anything other than a JSONArray, including null, is ignored, and the current list stays as
	 * it is.
	 */
	private void browseTo(Object selectedJso) {
		try {
			if (selectedJso instanceof JSONArray) {
				currentDirectory = selectedJso;
				calcDirectoryListViewData((JSONArray) selectedJso);
			}
		} catch (Exception e) {
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
		}
	}
	
	/**
	 * Rebuilds the history from the "visit" preference, a string of ';'-ended records whose
	 * '&'-separated fields are id, name, type and the useAppview flag. Records are read from last
	 * to first, so the newest is on top: "a&A&1&false;b&B&2&true;" lists B, then A.
	 */
	private void createVisitData(){
		int reportIcon = GeeznResourceInflater.getResourceIDByValue(dirCxt, "drawable", "gez_report_icon");
		int v4inputIcon = GeeznResourceInflater.getResourceIDByValue(dirCxt, "drawable", "v4_input");
		int v4groupIcon = GeeznResourceInflater.getResourceIDByValue(dirCxt, "drawable", "v4_group");
		int v5groupIcon = GeeznResourceInflater.getResourceIDByValue(dirCxt, "drawable", "v5_group");
		int v5inputIcon = GeeznResourceInflater.getResourceIDByValue(dirCxt, "drawable", "v5_input");
		
		SharedPreferences settings = dirCxt.getSharedPreferences(
				ReportProperty.HISTORYKEY, 0);
		
		dirCxt.visitEntries.clear();
		String data = settings.getString("visit", "");
		if (!"".equals(data)) {
			String[] visitData = data.split(";");
			int currentIcon = -1;
			for (int i = visitData.length-1; i >= 0; i--) {
				String[] itemVisit = visitData[i].split("&");
				String resid = itemVisit[0];
				String resname = itemVisit[1];
				String restype = itemVisit[2];
				// Types without an assigning case keep the previous record's icon; before any
				// match the icon is -1.
				switch (Integer.parseInt(restype)) {
					case 0:
						break;
					case 1:
						currentIcon = reportIcon;
						break;
					case 2:
						currentIcon = v4inputIcon;
						break;
					case 3:
						break;
					case 4:
						currentIcon = v4groupIcon;
						break;
					case 5:
						break;
					case 7:
						currentIcon = v5groupIcon;
						break;
					case 8:
						currentIcon = v5inputIcon;
						break;
					default:
						break;
				}
				IconifiedText iftd = new IconifiedText(resname, currentIcon,resid, restype);
				iftd.setTextColor(0xFF666666);
				iftd.setTextIsBlod(false);
				iftd.setSelectable(false);
				dirCxt.visitEntries.add(iftd);
			}
		}
		
		// The list and grid share one entry list, so both show the same records.
		directoryAdapter = new directoryAdapter(dirCxt, dirCxt.visitEntries);
		mListView.setAdapter(directoryAdapter);
		gridView.setAdapter(new gridViewAdapter(dirCxt, dirCxt.visitEntries));
	}

	/**
	 * Turns one folder's children into entries, each with a type icon, a text colour and an
	 * offline-input marker, then replaces both adapters. Every child needs string restype, resid
	 * and resname values; otherwise getString throws to browseTo, which logs the error and leaves
	 * the old list.
	 */
	private void calcDirectoryListViewData(JSONArray childrenList)
			throws Exception {
		directoryEntries.clear();
		int currentIcon = -1;
		int reportFolderIcon = GeeznResourceInflater.getResourceIDByValue(dirCxt, "drawable", "gez_report_folder");
		int reportIcon = GeeznResourceInflater.getResourceIDByValue(dirCxt, "drawable", "gez_report_icon");
		int v4inputIcon = GeeznResourceInflater.getResourceIDByValue(dirCxt, "drawable", "v4_input");
		int v4groupIcon = GeeznResourceInflater.getResourceIDByValue(dirCxt, "drawable", "v4_group");
		int v5groupIcon = GeeznResourceInflater.getResourceIDByValue(dirCxt, "drawable", "v5_group");
		int v5inputIcon = GeeznResourceInflater.getResourceIDByValue(dirCxt, "drawable", "v5_input");
		for (int i = 0; i < childrenList.length(); i++) {
			String resType = childrenList.getJSONObject(i).getString("restype");
			// As in the history list, types with no icon branch ("3", "5", "6" or unknown) reuse
			// the previous child's icon.
			if ("0".equals(resType)) {
				currentIcon = reportFolderIcon;
			} else if ("1".equals(resType)) {
				currentIcon = reportIcon;
			} else if ("2".equals(resType)) {
				currentIcon = v4inputIcon;
			} else if ("3".equals(resType)) {
			} else if ("4".equals(resType)) {
				currentIcon = v4groupIcon;
			} else if ("5".equals(resType)) {
			} else if ("6".equals(resType)) {
			} else if ("7".equals(resType)) {
				currentIcon = v5groupIcon;
			} else if ("8".equals(resType)) {
				currentIcon = v5inputIcon;
			}

			String resId = childrenList.getJSONObject(i).getString("resid");
			IconifiedText iftd = new IconifiedText(childrenList.getJSONObject(i).getString("resname"),currentIcon, resId, resType);
			iftd.setTextColor(getListTextColor(resId));
			iftd.setLineBgColor(0xFFFFFFFF);
			iftd.setSelectable(false);
			iftd.setTextIsBlod(false);
			// A file found for this id under the current host marks the entry as having saved
			// offline input.
			File offFile = OffLineManager.searchInputFileByResID(ReportProperty.getInstance().getHost(), resId);
			if(offFile == null)
				iftd.setHasOfflineInput(false);
			else
				iftd.setHasOfflineInput(true);
			directoryEntries.add(iftd);
		}
		
		directoryAdapter = new directoryAdapter(this, directoryEntries);
		mListView.setAdapter(directoryAdapter);
		gridView.setAdapter(new gridViewAdapter(this, directoryEntries));
		mListView.setEmptyView(list_empty);
		gridView.setEmptyView(grid_empty);
	}
	
	//显示默认字体颜色 
	private int getListTextColor(String resId) {
			// Only the offline state changes the colour. There, a resource without a saved file
			// gets the lighter 0xFFCCCCCC; everything else keeps 0xFF666666.
			int color1 = 0xFF666666;
			int color2 = 0xFFCCCCCC;
			int textColor = color1;;

			byte state = ReportProperty.getInstance().getNetState();
			if (state == ReportProperty.NET_OFFLINE) {
				if (hasOfflineRes(resId))
					textColor = color1;
				else
					textColor = color2;
			}

		return textColor;
	}
	
	/**
	 * Looks for either "<id>.txt" or "<id>_query.txt" among RootActivityGroup's offline names. For
	 * id 42 that is "42.txt" or "42_query.txt".
	 */
	private boolean hasOfflineRes(String resId){
		String raw = resId + ".txt";
		String arg = resId+ "_query.txt";
		return RootActivityGroup.allOffLineRes.contains(raw) || RootActivityGroup.allOffLineRes.contains(arg);
	}
	
	/**
	 * Rebuilds dirMap from the full "reports" array, then walks directoryPathList from the root,
	 * with each id choosing that folder's children, to return the folder that was open. An id not
	 * found on the way makes this step and every later step an empty array.
	 */
	private Object getDirectoryJson(JSONObject reportJson) throws Exception {
		JSONArray jsoDirectory = null;
		try {
			jsoDirectory = reportJson.getJSONArray("reports");
			// Clearing first removes entries of an earlier catalogue before getCatalog refills the
			// map.
			RootActivityGroup.dirMap.clear();
			DirectoryUtil.getCatalog(jsoDirectory,RootActivityGroup.dirMap);
		} catch (Exception e) {
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
		}
		// 确定当前目录
		for (int i = 0; i < RootActivityGroup.directoryPathList.size(); i++) {
			String resID = RootActivityGroup.directoryPathList.get(i);
			jsoDirectory = getChildren(jsoDirectory,resID);
		}
		temp = jsoDirectory;
		return jsoDirectory;
	}

	/**
	 * Returns the "children" array of the entry whose resid matches. With duplicate ids the last
	 * match wins. No match gives an empty array, and a JSON error stops the scan, returning what
	 * was found so far.
	 */
	public JSONArray getChildren(JSONArray json, String resId) {
		JSONArray jso = new JSONArray();
		try {
			for (int i = 0; i < json.length(); i++) {
				if (json.getJSONObject(i).getString("resid").equals(resId)) {
					jso = json.getJSONObject(i).getJSONArray("children");
				}
			}
		} catch (JSONException e) {
		}
		return jso;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In list mode, entries start at position 1, so the position is shifted down by one; a
		// negative result is ignored.
		if(isDir)
			position = position -1;
		if(position <0)
			return;
		if(!isVisit){
			int size = dirCxt.directoryEntries.size();
			if (size == 0) {
				return;
			}
			selectedResName = dirCxt.directoryEntries.get(position).getText();
			selectedResID = dirCxt.directoryEntries.get(position).getRsId();
			SharedPreferences settings = getSharedPreferences(ReportProperty.HISTORYKEY, 0);
			SharedPreferences.Editor editor = settings.edit();
			// The tapped entry is matched back to its JSON object by both id and name, so its type
			// and useAppview come from the catalogue itself.
			for (int i = 0; i < ((JSONArray) currentDirectory).length(); i++) {
				JSONObject resInfo = ((JSONArray) currentDirectory).optJSONObject(i);
				String resid = resInfo.optString("resid");
				String resname = resInfo.optString("resname");
				if (selectedResID.equals(resid) && selectedResName.equals(resname)) {
					resType = ((JSONArray) currentDirectory).optJSONObject(i).optString("restype");
					useAppview = ((JSONArray) currentDirectory).optJSONObject(i).optBoolean("useAppview");
					// Type 0 is a folder. Its name and id are pushed onto the path lists, the
					// group handler is told, and the children are shown. A folder without a
					// children array shows empty.
					if (Integer.parseInt(resType) == 0) {
						try {
							temp = ((JSONArray) currentDirectory).getJSONObject(i).getJSONArray("children");
						} catch (Exception e) {
							temp = new JSONArray();
						}
						RootActivityGroup.directoryNameList.add(selectedResName);
						RootActivityGroup.directoryPathList.add(selectedResID);
						// 改变顶部
						Message updateTop = new Message();
						updateTop.what = TOP_SWITCH;
						updateTop.obj = selectedResName;
						groupHandler.sendMessage(updateTop);
						browseTo(temp);
						return;
					} else {
						// When offline, tapping a non-folder that has no saved file does nothing.
						if(ReportProperty.getInstance().getNetState() == ReportProperty.NET_OFFLINE){
							if(!hasOfflineRes(resid))
							{
								return;
							}
						}
						String visitData = settings.getString("visit", "");
						// For id 7, name Sales, type 1 and flag false, the record is
						// "7&Sales&1&false;".
						String value = selectedResID + "&" + selectedResName + "&" + resType  + "&" + useAppview + ";";
						// A record that is already present is moved to the end, the newest place.
						if (visitData.indexOf(value) != -1) {
							visitData = visitData.replace(value, "") + value;
						} else {
							visitData += value;
						}
						editor.putString("visit", visitData);
						// commit writes synchronously, so the history holds the record before the
						// report screen starts.
						editor.commit();
						gez_forwardReportActivity();
						return;
					}
				}
			}
		}
		else
		{
			// History is listed newest first, so list position p reads stored record size-1-p;
			// with three records, position 0 reads record 2. This holds only while the stored
			// string has the same records as the list.
			int size = dirCxt.visitEntries.size();
			if (size > 0) {
				String[] visitData = getSharedPreferences(ReportProperty.HISTORYKEY, 0).getString("visit", "").split(";");
				useAppview = Boolean.parseBoolean(visitData[size - 1 - position].split("&")[3]);
				selectedResName = dirCxt.visitEntries.get(position).getText();
				selectedResID = dirCxt.visitEntries.get(position).getRsId();
				resType = dirCxt.visitEntries.get(position).getrInfo();
				gez_forwardReportActivity();
			}
		}
	}

	/**
	 * Chooses the report screen and builds its forwardMsg, then starts it through the parent
	 * activity with request code 1. The web view is used when global mode is on or the item has
	 * useAppview. Otherwise the choice follows the catalogue entry and restype, and an unmatched
	 * type opens nothing.
	 */
	private void gez_forwardReportActivity() {
		Intent reportIntent = null;
		String forwardMsg;
		if (ReportProperty.getInstance().getGlobalReportShowMode()||(!ReportProperty.getInstance().getGlobalReportShowMode()&&useAppview)) {
			reportIntent = new Intent(this, WebViewReportActivity.class);
			JSONObject jo = new JSONObject();
			try {
				jo.put("reportId", selectedResID);
				jo.put("reportName", selectedResName);
				// The web view height is the device height less the top and notification bars:
				// 1920 - 120 - 72 = 1728. The other branch also subtracts the bottom bar.
				int viewH = ReportProperty.getInstance().getDeviceHeight(this) - ReportProperty.getInstance().getTopBarHeight(this) -
						ReportProperty.getInstance().getDeviceNotificationBarHeight(this);
				jo.put("w", ReportProperty.getInstance().getDeviceWidth(dirCxt));
				jo.put("h", viewH);
				jo.put("homeForward", false);
			} catch (JSONException e) {
				e.printStackTrace();
				GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
			}
			forwardMsg = jo.toString();
		} else {
			ReportDir rdir = null;
			// dirMap is looked up by id, falling back to the name when the id is empty.
			if (selectedResID != null && !"".equals(selectedResID)) {
				rdir = RootActivityGroup.dirMap.get(selectedResID);
			} else {
				rdir = RootActivityGroup.dirMap.get(selectedResName);
			}
			// An entry with non-empty raq and showQry opens the input screen, whatever its
			// restype.
			boolean isV4 = isV4Report(rdir);
			if (isV4) {
				reportIntent = new Intent(this, InputReportActivity.class);
			} else {
				// Types 1, 2 and 8 pick an activity here; groups (4 drawn, 7 in tabs) are fetched first.
				if ("1".equals(resType)) {
					reportIntent = new Intent(this, ReportActivity.class);
				} else if ("8".equals(resType) || "2".equals(resType)) {
					reportIntent = new Intent(this, InputReportActivity.class);
				} else if ("4".equals(resType) || "7".equals(resType)) {
					openGroup(new Intent(this, "4".equals(resType) ? DrawGroupReportActivity.class : NormalGroupActivity.class));
					return;
				}
			}

			int viewH = ReportProperty.getInstance().getDeviceHeight(this) - ReportProperty.getInstance().getTopBarHeight(this) - ReportProperty.getInstance().getBottomBarHeight(this)
					- ReportProperty.getInstance().getDeviceNotificationBarHeight(this);
			// The message is built by concatenation: only reportName is JSON-quoted, and the other
			// values are inserted as they are.
			forwardMsg = "{\"reportId\":\"" + selectedResID + "\",\"reportType\":\"" + resType + "\",\"host\":\"" + ReportProperty.getInstance().getHost() + "\"" + ",\"w\":\"" + ReportProperty.getInstance().getDeviceWidth(dirCxt) + "\",\"h\":\""
					+ viewH + "\",\"userName\":" + "\"" + ReportProperty.getInstance().getUserName() + "\",\"passWord\":" + "\"" + ReportProperty.getInstance().getUserPassword() + "\",\"isHomeReport\":" + "\"" + RootActivityGroup.isHomeReport
					+ "\"" + ",\"reportName\":" + JSONObject.quote(selectedResName);
			// The raq, argRaq, showQry and isV4 fields are added only when dirMap has an entry for
			// the item.
			if (rdir != null) {
				forwardMsg += ",\"raq\":\"" + rdir.getRaq() + "\"" + ",\"argRaq\":\"" + rdir.getArgRaq() + "\"" + ",\"showQry\":\"" + rdir.getShowQry() + "\"" + ",\"isV4\":" + isV4;
			}
			forwardMsg += "}";
		}
		
		// A type no screen shows is ignored.
		if (reportIntent == null) {
			return;
		}
		reportIntent.putExtra("forwardMsg", forwardMsg);
		// Started from the parent activity, so the result is delivered to the parent rather than
		// to this activity.
		getParent().startActivityForResult(reportIntent, 1);
	}

	/** Group pages read their reports from NormalGroupUtils, so these are fetched before the page opens. */
	private void openGroup(final Intent groupIntent) {
		// The selection is copied into locals before the thread starts. Reports are loaded off the
		// UI thread; the check and the start run back on it.
		final String resId = selectedResID;
		final String type = resType;
		new Thread() {
			public void run() {
				NormalGroupUtils.loadReports(dirCxt, resId, type);
				runOnUiThread(new Runnable() {
					public void run() {
						// An empty reportDates after loading counts as failure and shows a short
						// toast instead of opening the group screen.
						if (NormalGroupUtils.reportDates.isEmpty()) {
							Toast.makeText(dirCxt, "读取报表数据失败", Toast.LENGTH_SHORT).show();
						} else {
							getParent().startActivityForResult(groupIntent, 1);
						}
					}
				});
			}
		}.start();
	}

	private boolean isV4Report(ReportDir dir) {
		boolean isV4 = false;
		// Requires non-null, non-empty raq and showQry; argRaq is not checked.
		if (dir != null && dir.getRaq() != null && !"".equals(dir.getRaq()) && dir.getShowQry() != null && !"".equals(dir.getShowQry())) {
			isV4 = true;
		}
		return isV4;
	}
	
	/**
	 * A failure while rebuilding is logged, and the list is left as it was.
	 */
	private void creatDirListData() {
		try {
			browseTo(getDirectoryJson(resDirectoryJson));
		} catch (Exception e) {
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
		}
	}
	
	/**
	 * Makes both panels visible and raises the active one, whereas TOP_SWITCH hides the inactive
	 * one.
	 */
	private void showPanel(){
		listParent.setVisibility(View.VISIBLE);
		gridParent.setVisibility(View.VISIBLE);
		if(isDir)
			listParent.bringToFront();
		else
			gridParent.bringToFront();
	}

	// 处理 view消息
	final class DirHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// TOP_BACK rebuilds from the stored JSON and the current path. TOP_SWITCH flips
			// between list and grid. DIR_VISIT and DIRECTORY switch mode. DIRECTORY_REFRESH
			// replaces the data and stops the spinner.
			switch (msg.what) {
				case TOP_BACK:
					creatDirListData();
					break;
				case TOP_SWITCH:
					isDir = !isDir;
					if (isDir){
						listParent.setVisibility(View.VISIBLE);
						gridParent.setVisibility(View.GONE);
					}
					else{
						listParent.setVisibility(View.GONE);
						gridParent.setVisibility(View.VISIBLE);
					}
					break;
				case DIR_VISIT:
					showPanel();
					isVisit = true;
					createVisitData();
					break;
				case DIRECTORY:
					showPanel();
					isVisit = false;
					// msg.obj is cast to JSONObject, so senders must pass the whole catalogue
					// object with its "reports" array.
					resDirectoryJson = (JSONObject)msg.obj;
					creatDirListData();
					break;
				case DIRECTORY_REFRESH:
					resDirectoryJson = (JSONObject)msg.obj;
					creatDirListData();
					// creatDirListData has already set a new adapter, so this notify and
					// onRefreshComplete finish the refresh started by pull-to-refresh.
					directoryAdapter.notifyDataSetChanged();
					mListView.onRefreshComplete();
					break;
			}
		}
	}
}

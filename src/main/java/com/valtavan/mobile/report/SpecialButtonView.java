/*
 * Renders a button at absolute coordinates inside an input report and, when tapped, either follows
 * a link to another input report or submits row-input data. Clicks do nothing until showButton has
 * stored the JSON config in val and set the click listener. A remote submit runs on a worker
 * thread. It packs the offline record files of every report id in the submit group, fills their
 * field values from the matching data files, posts them to the server and, on success, deletes
 * those files and cached reports. A local submit writes the current report's linked cells into the
 * cached JSON of the target report, either as a new row region or as edits to an existing row. It
 * then stores an operation record and messages submitHandler to open the target. Work is handed
 * back to the UI thread through submitHandler, and shared state is read from the ReportProperty,
 * RowReportParams and RowBlocksManager singletons.
 */
package com.valtavan.mobile.report;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valtavan.mobile.component.WaitPanel;
import com.valtavan.mobile.net.Client;
import com.valtavan.mobile.rowinput.CellLocation;
import com.valtavan.mobile.rowinput.GeeznRowInputUtil;
import com.valtavan.mobile.rowinput.LinkInfo;
import com.valtavan.mobile.rowinput.RowBlock;
import com.valtavan.mobile.rowinput.RowBlocksManager;
import com.valtavan.mobile.rowinput.RowInputOperRecord;
import com.valtavan.mobile.rowinput.RowInputReportCache;
import com.valtavan.mobile.rowinput.RowReportParams;
import com.valtavan.mobile.v4.V4IntentParam;
import com.valtavan.tab.InputReportActivity;
import com.ixrotor.mobile.inputreport.engine.NormalInputReportEngine;
import com.ixrotor.mobile.inputreport.engine.SpecialLinearLayout;
import com.ixrotor.mobile.service.ReportProperty;
import com.ixrotor.mobile.util.Base64Util;
import com.ixrotor.mobile.util.DipUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报表中的特效按钮
 * 主要用于行式报表中各种表达操作
 *
 */

public class SpecialButtonView extends SpecialLinearLayout implements
		View.OnClickListener {
	private static final String TAG="SpecialButtonView";
	private Context context;
	/**
	 * Button configuration stored by showButton and read by every click path; onClick returns
	 * early while it is null.
	 */
	private JSONObject val;
	/**
	 * Full width taken from loc[2] before the 4-pixel inset; showButton uses half of it as the
	 * button width unless the config asks for full width.
	 */
	private int w;
	private Button button;
	private static final int SUBMIT_SUCCESS = 0;
	/**
	 * Panel shown during a local submit; hideWait removes it from its parent and clears this
	 * field.
	 */
	private WaitPanel waitPanel;


	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates the view, normally the UI thread. Worker threads send their toasts, refreshes and
	 * the local-submit success message through it.
	 */
	private Handler submitHandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int what=msg.what;
			// SUBMIT_SUCCESS carries the bundle built by sendMessageOfLocalSubmitSuccess: target
			// id, name and link parameters flattened to a string.
			if(what == SUBMIT_SUCCESS){//行式提交-本地任务-成功了
				hideWait();
				Bundle data=msg.getData();
				String linkid=data.getString("id");
				String linkName=data.getString("name");
				String linkParams=data.getString("linkParams");
				
				HistoryModel latestHm = ReportProperty.getInstance()
						.getLatestHm();
				// Navigation only happens when the latest history entry is a V5 input report;
				// otherwise the wait panel is still removed but nothing opens.
				if (ReportProperty.V5_REPORT_INPUT == latestHm.getReportType()) {
					InputReportViewManager manager = latestHm
							.getInputReportManager();
					// string2Param turns the flattened parameters back into a JSON object. The
					// same info object is then handed to V4IntentParam and to link2InputActivity.
					JSONObject info = GeeznRowInputUtil.buildLinkparam(
							context, linkid, linkName, GeeznRowInputUtil.string2Param(linkParams), "link", null);
					V4IntentParam.getInst().parseFromJson(info);
					manager.link2InputActivity(info);
				}
				
			}
			
			
		}
		
	};

	/**
	 * @param loc
	 * 例如：w="226" h="48.5" y="605" x="11.2"
	 */
	public SpecialButtonView(Context context, int[] loc) {
		super(context);
		this.context = context;
		// loc is read as {x, y, width, height}.
		w=loc[2];
		AbsoluteLayout.LayoutParams lp;
		// When width and height are both above 4, the box is shrunk by 4 and shifted by 2, leaving
		// a 2-pixel margin on each side. For example, loc {11, 605, 226, 48} gives a 222x44 box at
		// (13, 607). Smaller boxes are used as given, so the size never drops to zero or below.
		if(loc[2]>4&&loc[3]>4){
			lp=new AbsoluteLayout.LayoutParams(loc[2]-4, loc[3]-4, loc[0]+2, loc[1]+2);
		}else{
			lp=new AbsoluteLayout.LayoutParams(loc[2], loc[3], loc[0], loc[1]);
		} 
		this.setLayoutParams(lp);
		setGravity(Gravity.CENTER);
		// Creates the inner button now; its look and listener are only set later by showButton.
		init();
	}

	private void init() {
		button = new Button(context);
		addView(button);

	}
	
	/**
	 * Each call makes a new panel and overwrites the field, so hideWait can only remove the most
	 * recent one.
	 */
	private void showWait(ViewGroup vg) {
		waitPanel = new WaitPanel(context, "正在提交......");
		vg.addView(waitPanel);
	}
	
	private void hideWait() {
		// With no panel shown this does nothing, so a second call after the panel is gone has no
		// effect.
		if (waitPanel != null) {
			((ViewGroup) waitPanel.getParent()).removeView(waitPanel);
			waitPanel = null;
		}
	}
	

	/**
	 * Must run after the constructor, because the text size is read from the AbsoluteLayout params
	 * set there. A non-numeric enable value makes getInt throw JSONException to the caller.
	 */
	public void showButton(JSONObject val, String v) throws JSONException {
		this.val = val;
		String level = val.optString("level");
		NinePatchDrawable draw9patch ;
		// Level main selects the main 9-patch with white text; any other level, including a
		// missing one, selects the minor 9-patch with grey text.
		if ("main".equals(level)) {
			draw9patch = QueryStyleTool.getInstance().draw9patch(context,
					"otherImage/special_button_main.9.png");
			button.setTextColor(Color.WHITE);
		} else {
			draw9patch = QueryStyleTool.getInstance().draw9patch(context,
					"otherImage/special_button_minor.9.png");
			button.setTextColor(0xff666666);
		}
		button.setBackgroundDrawable(draw9patch);
		// A missing label is filled with v and written back into the passed object, so the
		// caller's JSON gains a label key.
		if (!val.has("label"))
			val.put("label", v);
		button.setText(val.optString("label"));
		// Text size in dip is 24% of the view height. For example, a height of 44 gives 10.56.
		float size=((AbsoluteLayout.LayoutParams)getLayoutParams()).height*0.24f;
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		if (val.has("enable")) {
			int enable = val.getInt("enable");
			// Only an enable value of exactly 0 disables the button; any other value leaves the
			// default enabled state.
			if (enable == 0) {
				button.setEnabled(false);
			}
		}
		LinearLayout.LayoutParams lParams;
		// This local w shadows the field, which is why the other branch uses this.w.
		String w = val.optString("w");
		if ("full".equals(w)) {
			lParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		} else {
			// Half of the stored width, converted from dip to pixels with integer division. For
			// example, w 226 gives 113 dip and w 225 gives 112.
			lParams = new LinearLayout.LayoutParams(
					DipUtil.dip2px(context, this.w / 2), LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		button.setLayoutParams(lParams);
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Log.d(TAG, "特效按钮点击");
		if (val == null) {
			return;
		}
		// Only the actions link and submit are handled; any other value just logs and returns.
		String action = val.optString("action");
		Log.d(TAG, "特效按钮action>>>>>" + action);
		// 链接
		if ("link".equals(action)) {
			doLinkActionClick(val);
		}
		// 提交：远程提交 remote || 本地提交 local
		else if ("submit".equals(action)) {//行式报表提交
			// A submitType other than remote or local is ignored.
			String submitType=val.optString("submitType");
			if("remote".equals(submitType)){
				doSubmitRemoteReports(val);
			}else if("local".equals(submitType)){
				doSubmitLocalReports(val);
			}
		}

	}

	/**
	 * 添加横向行块
	 * 
	 * @param jo
	 */
	private void doAddRowInBlocks(JSONObject jo) {
		// 本块中 添加一行
		// 先把链接参数中的上下文变量全部转换成实际的值
		String linkName = jo.optString("name");
		String linkid = jo.optString("linkId");
		JSONObject linkParams = jo.optJSONObject("linkParams");
		// Context variables in the parameters are resolved with the false flag here, while
		// doLinkActionClick passes true.
		linkParams=GeeznRowInputUtil.calcParams(null, linkParams, false);
		
		JSONObject externParams=new JSONObject();
		try {
			// externParams carries rowBlocksFlag 1 into buildLinkparam alongside the resolved
			// parameters.
			externParams.put("rowBlocksFlag", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		JSONObject info = GeeznRowInputUtil.buildLinkparam(context, linkid,
				linkName, linkParams, "link", externParams);
		
		HistoryModel latestHm = ReportProperty.getInstance().getLatestHm();
		if (ReportProperty.V5_REPORT_INPUT == latestHm.getReportType()) {
			// 跳转
			InputReportViewManager manager = latestHm
					.getInputReportManager();
			manager.link2InputActivity(info);
		}
		
		// Unlike doLinkActionClick, V4IntentParam is fed externParams rather than info, and only
		// after link2InputActivity has run.
		V4IntentParam.getInst().parseFromJson(externParams);
	}
	
	private void doSubmitRemoteReports(JSONObject jo) {
		Log.d(TAG, "当前报表id:>"+RowReportParams.getInst().getLinkid());
		
		// params stays null when the config has no params object, and remoteSubmit then adds no
		// extra pairs.
		JSONObject params = null;
		if(jo.optJSONObject("params") != null){
			params = GeeznRowInputUtil.calcParams(null, jo.optJSONObject("params"), true);
		}
		List<RowBlock> rowblocks = RowBlocksManager.getInst().getRowBlocks();
		// The batch path runs when row blocks exist or the submit group is non-empty. Otherwise
		// the button falls back to the normal report submit with the computed params.
		if(rowblocks != null || (jo.optJSONArray("submitGroup") != null && jo.optJSONArray("submitGroup").length() > 0)){
			JSONArray submitGroup;
			// A non-empty submitGroup is used as configured; otherwise the group holds only the
			// current report id from RowReportParams.
			if(jo.has("submitGroup") && jo.optJSONArray("submitGroup").length() > 0){
				submitGroup = jo.optJSONArray("submitGroup");
			}else{
				submitGroup = new JSONArray();
				submitGroup.put(RowReportParams.getInst().getLinkid());
			}
			
			final String host = ReportProperty.getInstance().getHost();

			// Final copies let the anonymous thread read the group and params.
			final JSONArray array = submitGroup;
			final JSONObject object = params;
			// File reading and the HTTP post run off the UI thread; anything that touches the UI
			// is posted back through submitHandler.
			new Thread(){
				@Override
				public void run() {
					int len = array.length();
					JSONObject uploadData = new JSONObject();
					try {
						// The data array is created before the loop because putOneData2UploadData
						// appends each ready record to it.
						uploadData.put("data", new JSONArray());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					for(int i=0;i<len;i++){
						String reportid=array.optString(i);
						Log.d(TAG, "远程提交处理数据:"+reportid);
						dealOneReportByID(array,host,uploadData,reportid);
					}
					// When no record file held changes, only a toast is shown; no request is sent
					// and no file is deleted.
					if(uploadData.optJSONArray("data") == null || (uploadData.optJSONArray("data") != null && uploadData.optJSONArray("data").length() <= 0)){
						submitHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, "无数据可提交", Toast.LENGTH_LONG).show();
							}
						});
					}else{
						// deleteFilesAfterSubmit both cleans up and reports success or failure
						// from the server's reply.
						String result = remoteSubmit(uploadData, object);
						deleteFilesAfterSubmit(array, len, result);
					}
				}
			}.start();
		}else{
			Log.d(TAG, "行式报表的提交特效按钮，触发普通报表的填报动作。");
			HistoryModel hm=ReportProperty.getInstance().getLatestHm();
			hm.getInputReportManager().submit(params);
		}
	}
	
	/**
	 * 根据reportid处理打包数据
	 * @param submitGroup
	 * @param host
	 * @param uploadData
	 * @param reportid
	 */
	private void dealOneReportByID(JSONArray submitGroup,String host,JSONObject uploadData,String reportid) {
		// One report id can own several record files, and each yields at most one entry in
		// uploadData.
		List<File> files=GeeznRowInputUtil.getAllRecordFilesById(reportid);
		if (files != null) {// 一个报表对应多个record文件
			int filelen = files.size();
			Log.d(TAG, "远程提交 " + reportid + "需要生成:" + filelen
					+ "个记录");
			for (int j = 0; j < filelen; j++) {
				File one = files.get(j);
				String filename = one.getName();
				Log.d(TAG, "远程提交 record文件名称:" + filename);
				//填写数据
				putOneData2UploadData(host, uploadData, reportid, files,
						filename);
			}
		}
	}


	/** 
	 * one record file  one data
	 * @param host
	 * @param uploadData
	 * @param reportid
	 * @param files
	 * @param filename
	 */
	private void putOneData2UploadData(String host, JSONObject uploadData,
			String reportid, List<File> files, String filename) {

		// The record file is read with the host from ReportProperty, not the host parameter.
		String content = OffLineManager.offLine_readTxtFromSDCard(
				ReportProperty.getInstance().getHost(), filename);
		// 转json
		JSONObject record = null;
		try {
			// Content that is null or not JSON leaves record null, and the file is skipped.
			record = new JSONObject(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 判断如果此record文件没有记录 什么都不用做
		if (record != null && ((record.optJSONArray("update") != null && record.optJSONArray(
				"update").length() > 0)
				|| (record.optJSONArray("insert") != null && record
						.optJSONArray("insert").length() > 0)
				|| (record.optJSONArray("delete") != null && record
						.optJSONArray("delete").length() > 0))) {
			// Only records with at least one non-empty update, insert or delete array go on. The
			// text between the last underscore and .txt names the matching data file; for example,
			// report 7 with a record ending _abc.txt pairs with rowinput_7_abc.txt.
			String fileParamPart = filename.substring(
					filename.lastIndexOf("_") + 1, filename.lastIndexOf(".txt"));
			String dataFile = "rowinput_" + reportid + "_" + fileParamPart
					+ ".txt";
			String jsonContent = OffLineManager.offLine_readTxtFromSDCard(host,
					dataFile);
			// A record whose data file is missing is left out of the upload.
			if (jsonContent == null) {// 如果路径没有文件存在——有record文件却没有数据文件？ 算了，跳过
			} else {
				SparseArray<JSONObject> cellDatas = null;
				try {
					// Cells from result.rpt.body.cells are keyed by the hash of their cell id. A
					// parse failure leaves cellDatas null.
					cellDatas = GeeznRowInputUtil.cellData2SparseArray((new JSONObject(
							jsonContent).optJSONObject("result")
							.optJSONObject("rpt").optJSONObject("body")
							.optJSONArray("cells")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 根据updateConfig的描述从数据文件中获取值来填充
				if (record != null) {
					calcFieldValue2UpdateConfig(cellDatas, record);
					// The record is appended only after its field values have been filled in.
					uploadData.optJSONArray("data").put(record);
				}
			}
		}
	}

	/**
	 * 根据updateConfig的描述从数据文件中获取值来填充
	 * 将值填入到reocrd的updata域
	 * @param cellDatas
	 * @param record
	 */
	private void calcFieldValue2UpdateConfig(
			SparseArray<JSONObject> cellDatas, JSONObject record) {
		// For every updateConfig entry, each field gets field_value set to the rv of the cell
		// named in its cell key, looked up by that name's hash.
		JSONArray updateConfigs =record.optJSONArray("updateConfig");
		int uclen=updateConfigs.length();
		for (int k = 0; k < uclen; k++) {
			JSONArray fields = updateConfigs.optJSONObject(k).optJSONArray(
					"fields");
			for (int l = 0; l < fields.length(); l++) {
				JSONObject field = fields.optJSONObject(l);
				try {
					field.put(
							"field_value",
							cellDatas.get(field.optString("cell")
									.hashCode()).optString("rv"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 提交完成后 删除offline file
	 * 前提：提交成功（无exception 提交成功）
	 * 1：遍历rowinput文件夹
	 * 2：判断文件名里面是否包含报表id
	 * 3：如果包含 删除改文件
	 * @param array
	 * @param len
	 * @param result
	 */
	private void deleteFilesAfterSubmit(JSONArray array, int len,
			String result) {
		Log.d(TAG, "提交完成。提交结果："+result);
		JSONObject resultJson=null;
		try {
			// A reply that is not JSON leaves resultJson null and falls to the failure branch with
			// an empty message. This includes the "0" remoteSubmit returns when the post throws.
			resultJson=new JSONObject(result);
		}catch (JSONException e) {}
		
		// Both success and redirect count as a completed submit.
		if(resultJson!=null&&("success".equals(resultJson.optString("result"))||"redirect".equals(resultJson.optString("result")))){
			//删除本地文件
			File[] files=new File(OffLineManager.offLine_calcTxtDir(ReportProperty.getInstance().getHost())).listFiles();
			if(files!=null){
				for(File file:files){
					for(int j=0;j<len;j++){
						String reportid=array.optString(j);
						// A file is deleted when it belongs to any id in the group; the break
						// stops checking further ids once one matches.
						if(GeeznRowInputUtil.isRowInputFile(file.getName(), reportid)){
							try {
								if(file.delete()){
									Log.d(TAG,"提交成功后，删除文件："+file.getName());
								}
							} catch (Throwable e) {
								Log.d(TAG,"删除"+file.getName()+"文件发生了错误");
							}
							break;
						}
					}
					
				}
			}
			
			//删除未提交完成的报表
			List<RowInputReportCache> rowinputList=ReportProperty.getInstance().getRowInputList();
			// Rebuilds the cache list, keeping only reports whose id is not in the submitted
			// group, and replaces the old list with it.
			List<RowInputReportCache> newlist=new ArrayList<RowInputReportCache>();
			for(int i=0;i<rowinputList.size();i++){
				RowInputReportCache rowinput=rowinputList.get(i);
				boolean isDel=false;
				for(int j=0;j<len;j++){
					String reportid=array.optString(j);
					if(rowinput.getId().equals(reportid)){
						isDel=true;
						break;
					}
				}
				if(!isDel){
					newlist.add(rowinput);
				}
			}
			
			ReportProperty.getInstance().setRowInputList(newlist);
			//刷新当前父界面：重新载入它的数据和缓存
			final InputReportViewManager manager = ReportProperty.getInstance().getLatestHm().getInputReportManager();
			// Handler posts run in order, so the parent refresh runs before the success toast and
			// any redirect.
			submitHandler.post(new Runnable() {
				@Override
				public void run() {
					manager.linkRefresh();
				}
			});
			final boolean isRedirect = "redirect".equals(resultJson.optString("result"));
			final String redirectResult = result;
			submitHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "远程提交成功", Toast.LENGTH_LONG).show();
			
					if(isRedirect){
						//重定向  post方式
						InputReportActivity activity=(InputReportActivity) context;
						RedirectParser.redirect(RedirectParser.constructBundle(redirectResult), activity, activity.w, activity.h);
					}
				}
			});
		}else{
			// A missing or non-JSON reply shows the failure toast with an empty message.
			final String s=resultJson==null?"":resultJson.optString("message");
			submitHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "远程提交失败:"+s, Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	

	/**
	 * 远程提交
	 * 
	 * @param uploadData
	 * @param params 例如：
	 * $v.name="@1"&$v.age="@2"
	 */
	private String remoteSubmit(JSONObject uploadData, JSONObject params) {
		Log.d(TAG, "行式报表－正在远程提交-－" + uploadData);
		
		// 封装参数
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// action, username and password are Base64 encoded; data is sent as the raw text of the
		// JSON array.
		pairs.add(new BasicNameValuePair("action", Base64Util
				.encode("row_submit_action")));
		pairs.add(new BasicNameValuePair("data", uploadData
				.optJSONArray("data").toString()));
		pairs.add(new BasicNameValuePair("username", Base64Util
				.encode(ReportProperty.getInstance().getUserName())));
		pairs.add(new BasicNameValuePair("password", Base64Util
				.encode(ReportProperty.getInstance().getUserPassword())));
		
		// Extra parameters are added as plain pairs in the key order of the JSONObject.
		if(params != null){
			Iterator iter = params.keys();
			while(iter.hasNext()){
				String key = iter.next().toString();
				String value = params.optString(key);
				pairs.add(new BasicNameValuePair(key, value));
				Log.d(TAG, "行式报表－正在远程提交-额外参数－"+key+"--"+value);
			}
		}
		
		// Stays "0" when the post throws, which the caller treats as a failure.
		String result = "0";
		// The session id is appended as a ;jsessionid path parameter, so the request uses the
		// existing server session.
		String updataUrl = ReportProperty.getInstance().getHost()
				+ "/RqMobileServlet" + ";jsessionid="
				+ ReportProperty.getInstance().getJsessionid();
		try {
			result = Client.getInstance().post(updataUrl, pairs);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private void doSubmitLocalReports(JSONObject jo) {
		String linkName = jo.optString("name");
		String action = jo.optString("action");
		final JSONArray submitGroup = jo.optJSONArray("submitGroup");// 前提：提交组不为空
		// Read on the UI thread at click time: a flag of 1 makes the worker add a new row region,
		// and any other value edits an existing row.
		final boolean rowBlocksFlag = RowReportParams.getInst()
				.getRowBlocksFlag() == 1;
		// 根据本报表的当前填报的参数以及目标报表的id 本地文件修正

		HistoryModel hm = ReportProperty.getInstance().getLatestHm();
		ViewGroup reportView=(ViewGroup) hm.getReportView();
		// The panel is added before the thread starts. It is removed either by the SUBMIT_SUCCESS
		// handler or by the posted hideWait when no target is found.
		showWait(reportView);
		final NormalInputReportEngine engine = hm.getInputEngine();

		new Thread(){
			@Override
			public void run() {
				// 构建提交数据： cell:{'v':'dataV','rv':'data_recordV','sc':'score'}
				final SparseArray<JSONObject> submitData = constructSubmitData(submitGroup);
				// 构建提交信息：
				LinkInfo linkInfo = constructLinkInfo(submitData);
				// linkInfo comes from the first submitted cell; with no matching cells, its fields
				// are never set.
				Log.d(TAG, "local submit:>>fileName>>>" + linkInfo.getFileName());
				// 取得提交目标的报表数据
				JSONObject jso = referSubmitTargetInfo(linkInfo);
				// Without cached target data the panel is hidden and no success message is sent,
				// so no navigation happens.
				if (jso == null) {
					Log.e(TAG, "未能找到["
							+ linkInfo.getLinkid() + "]对应的报表数据");
					submitHandler.post(new Runnable() {
						@Override
						public void run() {
							hideWait();
						}
					});
					return;
				}
				// 新增时在目标报表中创建新的数据区域，否则编辑已有的数据区域
				addOrEditSubmitTarget(rowBlocksFlag, engine,
						submitData, jso, linkInfo);//编辑远程数据文件，并且编辑本地数据源
				
					// Sent only after the target file, operation record and cache have been
					// written.
					sendMessageOfLocalSubmitSuccess(linkInfo);
			}
		}.start();
		
	}
	
	private void sendMessageOfLocalSubmitSuccess(LinkInfo linkInfo) {
		
		// The bundle holds only strings, so link parameters are flattened with params2String and
		// rebuilt with string2Param in the handler.
		Message msg=new Message();
		Bundle data=new Bundle();
		data.putString("id", linkInfo.getLinkid());
		data.putString("name", linkInfo.getLinkName());
		data.putString("linkParams", GeeznRowInputUtil.params2String(linkInfo.getLinkParams()));
		msg.setData(data);
		msg.what=SUBMIT_SUCCESS;
		submitHandler.sendMessage(msg);
	}

	/**
	 * 远程数据源目标——通常是文件
	 * @param linkInfo
	 *            : linkInfo.linkid:e.g. 0
	 *            submitGroup的组员，但是在行式表达的配置里面，只能配置一个
	 *            linkInfo.linkParams:param1="value1"&param2="value2"
	 * @return e.g. result:start
	 */
	private JSONObject referSubmitTargetInfo(LinkInfo linkInfo) {

		// Target data comes from the in-memory RowInputReportCache, not from the offline file. The
		// result is null when the id is not cached or its data is not JSON.
		RowInputReportCache rp = ReportProperty.getInstance()
				.getRowReportByID(linkInfo.getLinkid());
		if (rp != null) {
			String fileContent = rp.getReportData();
			JSONObject jso = null;
			try {
				jso = new JSONObject(fileContent);
				return jso;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private LinkInfo constructLinkInfo(SparseArray<JSONObject> submitData) {
		// linkId为目标报表的id
		LinkInfo linkInfo = new LinkInfo();
		int len = submitData.size();
		if (len > 0) {
			// SparseArray keeps keys in ascending order, so keyAt(0) is the cell with the smallest
			// id hash, not the first cell in report order. The target id, parameters, name and
			// file name all come from its sSty.val, and the file name is derived from the id and
			// the resolved parameters.
			int firstKey = submitData.keyAt(0);
			JSONObject valJo = submitData.get(firstKey).optJSONObject("sSty")
					.optJSONObject("val");
			linkInfo.setLinkid(valJo.optString("id"));// 目标报表id
			JSONObject linkParams = valJo.optJSONObject("params");
			linkInfo.setLinkParams(GeeznRowInputUtil.calcParams(null, linkParams, false));// 插件所传过来的连接参数,是会变化的
			linkInfo.setLinkName(valJo.optString("name"));// 显示用
																	// 其实没必要
			linkInfo.setFileName(GeeznRowInputUtil.encodeFileName(
					linkInfo.getLinkid(), linkInfo.getLinkParams()));// 指定参数下的文件名称
		}
		return linkInfo;
	}

	/**
	 * 收集当前报表中属于提交组的链接单元格及其填报值
	 * @param submitGroup
	 * @return
	 */
	private SparseArray<JSONObject> constructSubmitData(JSONArray submitGroup) {
		SparseArray<JSONObject> submitData = new SparseArray<JSONObject>();
		HistoryModel hm = ReportProperty.getInstance().getLatestHm();
		JSONObject reportJson = hm.getReportJsonObj();
		// Report JSON may be wrapped in a result object, which is unwrapped before reading
		// rpt.body.cells.
		if (reportJson.has("result")) {
			reportJson = reportJson.optJSONObject("result");
		}
		JSONArray cells = reportJson.optJSONObject("rpt").optJSONObject("body")
				.optJSONArray("cells");

		int len = cells.length();
		for (int i = 0; i < len; i++) {
			JSONObject cell = cells.optJSONObject(i);
			JSONObject sSty = cell.optJSONObject("sSty");
			if (sSty != null) {
				String type = sSty.optString("type");
				if ("linkCell".equals(type)) {
					// Current values from the input engine are written as v and rv into the report
					// JSON itself, for every link cell, even cells outside the group.
					String[] cellData = hm.getInputEngine()
							.getUpdateDataByCellName(cell.optString("id"));
					if (cellData != null) {
						try {
							cell.putOpt("v", cellData[0]);
							cell.putOpt("rv", cellData[1]);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					String linkid = sSty.optJSONObject("val").optString("id");
					// Only cells whose link target is in the submit group are kept, keyed by the
					// hash of the cell id; a second id with the same hash replaces the first.
					if (GeeznRowInputUtil.judgeInGroup(linkid, submitGroup)) {
						submitData.put(cell.optString("id").hashCode(), cell);
					}
				}
			}

		}
		return submitData;
	}

	/**
	 * link的特效按钮被点击，跳转到目标报表
	 * 
	 * @param jo
	 *            :链接信息
	 */
	private void doLinkActionClick(JSONObject jo) {
		// 进行链接跳转动作
		String linkName = jo.optString("name");
		String linkid = jo.optString("linkId");
		JSONObject linkParams = jo.optJSONObject("linkParams");
		// A missing linkParams becomes an empty object, so the parameter loop below runs zero
		// times.
		if (linkParams == null){
			linkParams = new JSONObject();
		}
		// Without a linkId the click does nothing.
		if (linkid == null || "".equals(linkid)) {
			return;
		}
		// 事前，取出所有上下文变量

		String actionInLinkParams;
		if (linkParams != null) {
			actionInLinkParams = linkParams.optString("action");// 判断是否在linkParams
																// ，有的话，使用该状态
			if ((actionInLinkParams != null && "add".equals(actionInLinkParams))
					|| "add".equals(linkParams.optString("mode"))) {// 横向排列
				// action add or mode add hands the raw config to doAddRowInBlocks, which resolves
				// the parameters itself.
				doAddRowInBlocks(jo);// 首先不要解析参数了
				return;
			} else {
				linkParams = GeeznRowInputUtil.calcParams(null, linkParams,
						true);
			}
		}

		// 把linkParams参数字段中相关的参数值从当前json数据中取出 注意，linkParams字段可以为空
		HistoryModel hm = ReportProperty.getInstance().getLatestHm();
		// The report JSON may be wrapped in a result object, as in constructSubmitData.
		JSONObject reportjo = hm.getReportJsonObj();
		if (reportjo.has("result")) {
			reportjo = reportjo.optJSONObject("result");
		}

		JSONObject rpt = reportjo.optJSONObject("rpt");
		if (reportjo != null) {
			JSONObject bodyJson = rpt.optJSONObject("body");
			JSONObject newlinkParams = new JSONObject();
			Iterator iter = linkParams.keys();
			while (iter.hasNext()) {
				String paramKey = iter.next().toString();
				String paramValue = linkParams.optString(paramKey);
				// 这里需要获取由上面动态变量计算过的值
				if (paramValue != null && paramValue.startsWith("=")) {
					String cellName = paramValue.substring(1);
					paramValue = GeeznRowInputUtil.searchValueFromReportJson(bodyJson, cellName);
				}

				try {
					newlinkParams.put(paramKey, paramValue);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			linkParams = newlinkParams;
		}

		
		HistoryModel latestHm = ReportProperty.getInstance().getLatestHm();
		if (ReportProperty.V5_REPORT_INPUT == latestHm.getReportType()) {
			// 跳转
			InputReportViewManager manager = latestHm
					.getInputReportManager();
			// The action from the config, link on this path, is passed as the link type.
			JSONObject info = GeeznRowInputUtil.buildLinkparam(context,
					linkid, linkName, linkParams, jo.optString("action"), null);
			V4IntentParam.getInst().parseFromJson(info);
			manager.link2InputActivity(info);
		}
	}
	
	private void addOrEditSubmitTarget(
			 boolean isAdd, NormalInputReportEngine engine,
			SparseArray<JSONObject> submitData, JSONObject jso, LinkInfo linkInfo) {
		// submitTargetData is part of jso, so the edits below change jso in place before it is
		// written to the file.
		JSONObject submitTargetData = jso.optJSONObject("result");//获取远程数据源(本地文件数据)
		int submitLen = submitData.size();
		if (isAdd) {// 新增：在新的数据区域进行拼凑
			// Adding with no submitted cells writes no operation record, but jso is still
			// rewritten to the file and cache.
			if (submitLen > 0) {
				JSONObject recordAdd = addSubmitTarget(engine,
						submitData, submitTargetData);
				// The operation record is tied to the target id and parameters; store2file
				// persists the inserted or updated values.
				RowInputOperRecord operRecord = new RowInputOperRecord(
						linkInfo.getLinkid(), linkInfo.getLinkParams(), null);
				operRecord.insert(recordAdd);
				operRecord.store2file();
			}
		} else {// 否则就在之前的数据区域进行拼凑
			JSONObject recordEdit = editSubmitTarget(engine,
					submitData, submitTargetData);
			RowInputOperRecord operRecord = new RowInputOperRecord(
					linkInfo.getLinkid(), linkInfo.getLinkParams(), null);
			operRecord.update(recordEdit);
			operRecord.store2file();
		}
		// 写文件
		OffLineManager.offLine_writeTxt2SDCard(jso.toString(), linkInfo.getFileName(), ReportProperty.getInstance().getHost());
		//把远程编辑后的数据更新到缓存rowinputList中
		RowInputReportCache rp = ReportProperty.getInstance().getRowReportByID(linkInfo.getLinkid());
		// Updating the cache lets a later referSubmitTargetInfo read the edited data.
		if(rp != null){
			rp.setReportData(jso.toString());
		}
	}

	/**
	 * @param engine
	 * @param submitData
	 * @param submitTargetData
	 * @return 本次add的操作记录 json:{cellEditName:value,},-->后台操作
	 */
	private JSONObject addSubmitTarget(NormalInputReportEngine engine,
			SparseArray<JSONObject> submitData,
			JSONObject submitTargetData) {
		JSONObject rpt = submitTargetData.optJSONObject("rpt");
		JSONObject body = rpt.optJSONObject("body");
		// 操作远程记录文件里的字段字典
		SparseArray<JSONObject> desCells = GeeznRowInputUtil
				.cellData2SparseArray(body.optJSONArray("cells"));
		int desCellsLenOfRemoteDataSrc = desCells.size();

		JSONObject recordAdd = new JSONObject();

		Log.d(TAG, "local submit>>add");
		// The first submitted cell's relation cell decides which row block of the target receives
		// the new row.
		JSONObject firstSubmitCell = submitData.get(submitData.keyAt(0));

		String relationFirstName = firstSubmitCell.optJSONObject("sSty")
				.optJSONObject("val").optString("cell");
		List<RowBlock> desRowBlocks = RowBlocksManager.getInst()
				.parseJson2ModelNotStore(rpt.optJSONArray("rowBlocks"));
		RowBlock rowblock = RowBlocksManager.getInst().searchRowBlock(
				relationFirstName, desRowBlocks);

		// linkRows holds one array of cell ids per region, and the last array is the bottom
		// region.
		JSONArray desBlockRows = rowblock.getLinkRows();
		int len = desBlockRows.length();
		JSONArray desRowBlockLastRegion = desBlockRows.optJSONArray(len - 1);// 计算出最下面的一个区域

		Log.d(TAG, "local submit>>row block last region:"
				+ desRowBlockLastRegion);

		JSONArray newBlockRow;

		// A block that already holds data gets a cloned region below its last one; a block still
		// blank gets its existing last region filled in place.
		if (!rowblock.isInBlank()) {
			newBlockRow = addRow2Target(desCells,
					desRowBlockLastRegion);
		} else {// 新建行块
			// 这里没有进行克隆
			newBlockRow = getRowFromTarget(desCells,
					desRowBlockLastRegion);// 得到空白区域信息
		}
		setupValue2NewRegion(engine, submitData, recordAdd,
				rowblock, newBlockRow);
		// Cells below are only shifted when a region was cloned, since filling a blank region
		// moves nothing.
		if(!rowblock.isInBlank()){
			//update new inserted region below blocks infos
			updateBelowCellsInfo(submitTargetData, desCells, newBlockRow,
					desRowBlockLastRegion);
		}
		updateSubmitTarget(rpt, body, desCells, desRowBlocks,
				rowblock, newBlockRow);

		return recordAdd;
	}

	/**
	 * write back to submit target
	 * @param rpt
	 * @param body
	 * @param cellArray
	 * @param desRowBlocks
	 * @param rowblock
	 * @param newBlockRow
	 */
	private void updateSubmitTarget(JSONObject rpt, JSONObject body,
			SparseArray<JSONObject> cellArray, List<RowBlock> desRowBlocks,
			RowBlock rowblock, JSONArray newBlockRow) {
		
		// New cells are appended after the existing ones, and their ids are registered as a new
		// row of the block.
		JSONArray desCells=GeeznRowInputUtil.sparseArray2CellData(cellArray);
		if(!rowblock.isInBlank()){
			// 更新新行块的行信息
			JSONArray cellNameRow = new JSONArray();
			for (int i = 0; i < newBlockRow.length(); i++) {
				JSONObject newCell = newBlockRow.optJSONObject(i);
				desCells.put(newCell);
				cellNameRow.put(newCell.optString("id"));
			}
			Log.d(TAG, "local submit>>new Block names>>>" + cellNameRow);
			rowblock.addRow(cellNameRow);
		}
		
		// Once filled, the block stops counting as blank, so the next add clones a new region.
		rowblock.setInBlank(false);// 已经填写过一次了
		
		RowBlocksManager.getInst().addOrReplaceBlock2List(
				desRowBlocks, rowblock);

		try {
			rpt.put("rowBlocks", RowBlocksManager.getInst()
					.model2Json(desRowBlocks));
			// Cells are re-sorted by cell name before being stored back into body.
			desCells=GeeznRowInputUtil.sortCellsByCellName(desCells);//重新排序
			body.put("cells", desCells);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更换新区域的位置：y,l,t（普通单元格）排在新区域之后的区域的位置
	 * @param submitTargetData 远程存储的数据
	 * @param desCells 对应于rpt.body.cells的数据
	 * @param newBlockRow 将要添加的区域
	 * @param desBlockRow 该rowblock的模型
	 */
	private void updateBelowCellsInfo(JSONObject submitTargetData,
			SparseArray<JSONObject> desCells, JSONArray newBlockRow,
			JSONArray desBlockRow) {
		// An empty new region shifts nothing and leaves reportHeight unchanged.
		if(newBlockRow.length()<=0){
			return ;
		}
		
		int desLen= desCells.size();
		JSONObject newcellFirst = newBlockRow.optJSONObject(0);
		// The region's row count comes from the first new cell's sSty.val.row, and its first row
		// is where shifting starts.
		int regionRowCount=newcellFirst.optJSONObject("sSty").optJSONObject("val").optInt("row");
		String newid=newcellFirst.optString("id");
		CellLocation cl = new CellLocation(newid);
		int addedRowIndex=cl.getRow();
		// Height is measured on the original bottom region; the new region is a clone of it.
		int regionHeight=calcRegionHeight(desCells,desBlockRow);
		
		try {
			submitTargetData.put("reportHeight", submitTargetData.optInt("reportHeight")+regionHeight);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		for(int j=0;j<desLen;j++){
			JSONObject desCell = desCells.get(desCells.keyAt(j));
			String desid= desCell.optString("id");
			CellLocation descl = new CellLocation(desid);
			int row=descl.getRow();
			try {
				// desCells does not yet contain the new cells, so only existing cells at or below
				// the inserted row move. For example, with a 2-row region inserted at row 21 and
				// height 45, C21 becomes C23 and its y grows by 45; l and t references shift by 2
				// rows, and -1 is kept.
				if(row>=addedRowIndex){
					int newrow=descl.getRow()+regionRowCount;
					int newcol =descl.getCol();
					desCell.put("id",new CellLocation(newrow,newcol).getName());
					desCell.put("y", desCell.optInt("y")+regionHeight);
					
					String desLeft = desCell.optString("l");
					if("-1".equals(desLeft)){
						desCell.put("l", "-1");
					}else{
						CellLocation leftcl = new CellLocation(desLeft);
						leftcl.positionChange(regionRowCount, 0);
						desCell.put("l", leftcl.getNameAfterChange());
					}
					
					String desTop = desCell.optString("t");
					if("-1".equals(desTop)){
						desCell.put("t", "-1");
					}else{
						CellLocation topcl = new CellLocation(desTop);
						topcl.positionChange(regionRowCount, 0);
						desCell.put("t", topcl.getNameAfterChange());
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		
	}

	/**
	 * 对新区域的id和值进行更新（设置存储进remote store的编辑项）
	 * @param engine
	 * @param submitData
	 * @param recordAdd
	 * @param rowblock
	 * @param newBlockRow
	 */
	private void setupValue2NewRegion(NormalInputReportEngine engine,
			SparseArray<JSONObject> submitData, JSONObject recordAdd,
			RowBlock rowblock, JSONArray newBlockRow) {
		int newBlockRowLen = newBlockRow.length();
		// Defaults of 1 are overwritten by the first cell's row and col, which then fix the region
		// shape for every cell.
		int regionRowCount = 1,regionColCount = 1;
		for (int i = 0; i < newBlockRowLen; i++) {
			JSONObject newCell = newBlockRow.optJSONObject(i);
			if (i == 0) {
				regionRowCount = newCell.optJSONObject("sSty")
						.optJSONObject("val").optInt("row");
				regionColCount=newCell.optJSONObject("sSty")
						.optJSONObject("val").optInt("col");
			}
			// Region cells are taken in row-major order. For example, with 3 columns, index 4 is
			// row 1, column 1 of the region.
			int cellrowindexInregion=i/regionColCount;
			int cellcolindexInregion=i%regionColCount;
			
			int sumitDataLen = submitData.size();
			for (int j = 0; j < sumitDataLen; j++) {
				JSONObject submitCell = submitData
						.get(submitData.keyAt(j));
				String relationCellName = submitCell.optJSONObject("sSty")
						.optJSONObject("val").optString("cell");
				CellLocation relationLocation = new CellLocation(relationCellName);
				// The relation cell's offset inside a region is taken relative to the block start,
				// modulo the region size. For example, start row 19, 2 region rows and relation
				// row 22 give (22-19)%2 = 1.
				int relationRowindexInRegion=(relationLocation.getRow()-rowblock.getStartRow())%regionRowCount;
				int relationColindexInRegion=(relationLocation.getCol()-rowblock.getStartCol())%regionColCount;
				
				// 单元格在区域中的行列位置与关联单元格一致时赋值
				if(cellrowindexInregion==relationRowindexInRegion&&cellcolindexInregion==relationColindexInRegion){
					try {
						String v=submitCell == null ? ""
								: submitCell.optString("v");
						String s=submitCell == null ? ""
								: submitCell.optString("rv");
						System.out.println("给"+newCell.optString("id")+"设置值"+v+"@@"+s);
						newCell.put("v", v);
						newCell.put("rv", s);
						// The add record maps the new cell's sc name to its rv. Only the first
						// submitted cell whose offset matches fills each new cell.
						recordAdd.put(newCell.optString("sc"),
								s);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}				
			}
		}
		Log.d(TAG, "local submit>>new Block length>>>" + newBlockRow.length());
		Log.d(TAG, "local submit>>new Block data>>>" + newBlockRow);
	}

	/**
	 * 根据本地数据源的len去获取空白区域信息
	 * 
	 * @param desCells
	 * @return
	 */
	private JSONArray getRowFromTarget(
			SparseArray<JSONObject> desCells, JSONArray desBlockRow) {
		// Returns the existing cell objects, so values written later land directly in desCells.
		JSONArray newBlockRow = new JSONArray();
		int desBlockRowLen = desBlockRow.length();
		for (int i = 0; i < desBlockRowLen; i++) {
			String desCellIDInLastRow = desBlockRow.optString(i);
			JSONObject desCell = desCells
					.get(desCellIDInLastRow.hashCode());
			newBlockRow.put(desCell);
		}
		return newBlockRow;
	}

	/**
	 * 给rowblock添加新的记录
	 * @param desCells
	 * @param desBlockRow 最下面的区域的单元格id的组合：e.g.B20 B21
	 * @return 返回最下面的区域
	 */
	private JSONArray addRow2Target(
			SparseArray<JSONObject> desCells, JSONArray desBlockRow) {
		// insertCount is the region's row count, read from the first cell. Each cell is cloned,
		// its values cleared and moved down that many rows. For example, B19 in a 2-row region of
		// height 45 becomes B21 with y+45.
		int insertCount = 1;
		JSONArray newBlockRow = new JSONArray();
		int desBlockRowLen = desBlockRow.length();
		int regionHeight=calcRegionHeight(desCells, desBlockRow);
		for (int i = 0; i < desBlockRowLen; i++) {
			String desCellIDInLastRow = desBlockRow.optString(i);
			CellLocation desCL = new CellLocation(desCellIDInLastRow);
			JSONObject desCell = desCells.get(desCellIDInLastRow.hashCode());
			// An id with no cell is skipped, so the new region can have fewer cells than the last
			// one.
			if (desCell != null) {
				if (i == 0) {
					// 根据配置信息添加原来有的
					insertCount = desCell.optJSONObject("sSty")
							.optJSONObject("val").optInt("row");
				}
				JSONObject newCell = GeeznRowInputUtil.cloneJsonObject(desCell);
				
				try {
					// 计算新区域的位置：y,l,t（普通单元格）
					//计算新的坐标和top，left
					int newrowindex=desCL.getRow()+insertCount;
					int newcolindex=desCL.getCol();
					newCell.put("v", "");
					newCell.put("rv", "");
					newCell.put("id",new CellLocation(newrowindex,newcolindex).getName());
					newCell.put("y", desCell.optInt("y")+regionHeight);

					String desLeftCell = desCell.optString("l");
					if ("-1".equals(desLeftCell)) {
						newCell.put("l", "-1");
					} else {
						CellLocation cl = new CellLocation(desLeftCell);
						cl.positionChange(insertCount, 0);
						newCell.put("l", cl.getNameAfterChange());
					}

					String desTop = desCell.optString("t");
					if ("-1".equals(desTop)) {
						newCell.put("t", "-1");
					} else {
						CellLocation topcl = new CellLocation(desTop);
						topcl.positionChange(insertCount, 0);
						newCell.put("t", topcl.getNameAfterChange());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				newBlockRow.put(newCell);
			}
		}

		return newBlockRow;
	}

	/**
	 * 计算区域高度
	 * @param desCells
	 * @param desBlockRow
	 * @return 区域高度
	 */
	private int calcRegionHeight(SparseArray<JSONObject> desCells,
			JSONArray desBlockRow) {
		// Sums h down the first column for the region's row count. For example, 2 rows of heights
		// 20 and 25 give 45. The result is 0 when the first cell is absent.
		String firstCellName=desBlockRow.optString(0);
		int height=0;
		JSONObject cell=desCells.get(firstCellName.hashCode());
		if(cell!=null){
			CellLocation cl = new CellLocation(firstCellName);
		
			int regionRowCount=  cell.optJSONObject("sSty").optJSONObject("val").optInt("row");
			
			for (int j = 0; j < regionRowCount; j++) {
				int rowindex = cl.getRow() + j;
				int colindex = cl.getCol();
				CellLocation cellCL=new CellLocation(rowindex, colindex);
				height += desCells.get(cellCL.getName().hashCode()).optInt("h");
			}
			return height;
		}
		return height;
	}

	/**
	 * 编辑对应的行数据
	 * 目标行号从RowReportParams中获取
	 * @param engine
	 * @param submitData
	 * @param submitTargetData
	 * @return 编辑数据记录
	 */
	private JSONObject editSubmitTarget(
			NormalInputReportEngine engine,
			SparseArray<JSONObject> submitData, JSONObject submitTargetData) {
		JSONObject rpt = submitTargetData.optJSONObject("rpt");
		JSONObject body = rpt.optJSONObject("body");
		SparseArray<JSONObject> cellDatas = GeeznRowInputUtil
				.cellData2SparseArray(body.optJSONArray("cells"));
		int size=cellDatas.size();
		// 得到新值并放进去
		int submitLen = submitData.size();
		// -1 means no row was picked; any other value moves each relation cell to that row in the
		// same column. For example, D5 with row 12 becomes D12.
		int rowBlockClickRow=RowReportParams.getInst().getRowIndexInReport();//目标数据的索引号
		
		JSONObject recordEdit = new JSONObject();

		for (int subIndex = 0; subIndex < submitLen; subIndex++) {
			JSONObject srcCell = submitData.get(submitData
					.keyAt(subIndex));
			// 得到本地上报数据源的cell上值
			String srcCellName = srcCell.optString("id");

			// Cells the engine has no data for are submitted as empty v and rv.
			String[] currValue = engine.getUpdateDataByCellName(srcCellName);
			if (currValue == null)
				currValue = new String[] { "", "" };

			// 被编辑的远程数据源里面的dsc name
			String relationCellName = srcCell.optJSONObject("sSty")
					.optJSONObject("val").optString("cell");
			Log.d(TAG, "local submit>>edit>>>");
			if (rowBlockClickRow != -1 ) {//有rowBLockclickrow，会替换相应的localcell
				CellLocation cl = new CellLocation(relationCellName);
				CellLocation cl2 = new CellLocation(rowBlockClickRow, cl.getCol());
				relationCellName = cl2.getName();
			}
			
			//此处记录每一个cell name对应的变化值,根据原有的relationCellName寻找
			try {
				// The edit record maps the target cell's sc name to the new rv; a missing target
				// cell records nothing.
				JSONObject relationCell = cellDatas.get(relationCellName.hashCode());
				if (relationCell != null) {
					String scName = relationCell.optString("sc");
					recordEdit.put(scName, currValue[1]);//dsc:rv记录
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			Log.d(TAG, "local submit:>>srcCellName>>" + srcCellName
					+ "||||srcCellValue(afterExpand):" + currValue[0]
					+"||||||relationCellName:"+relationCellName);

			JSONObject desCell = cellDatas.get(relationCellName.hashCode());
			if (desCell != null) {// 目标单元格可能不存在
				// -----编辑远程数据
				try {
					desCell.put("v", currValue[0]);
					desCell.put("rv", currValue[1]);
					cellDatas.put(relationCellName.hashCode(), desCell);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}

		try {
			// Writing the cells back into body makes the edits part of jso, which the caller then
			// saves.
			body.put("cells", GeeznRowInputUtil.sparseArray2CellData(cellDatas));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return recordEdit;
	}

	
}

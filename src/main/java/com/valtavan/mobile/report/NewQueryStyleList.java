/*
 * Shows a full-screen popup for choosing one or several values for a TextView from display texts
 * paired with code values. Either constructor first fills the index-aligned listItems and
 * realItems, from a JSON config decoded through Base64Util or from a server request, and then
 * init() reads any current selection from the TextView and builds and shows the popup. In single
 * mode a tap on a row writes its text and code back to the TextView and closes the popup. In multi
 * mode taps build comma-joined strings that the confirm bar trims and writes back. A filter box,
 * which speech recognition can fill, narrows the list by substring.
 */
package com.valtavan.mobile.report;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.valtavan.mobile.net.Client;
import com.valtavan.mobile.util.IconFontUtil;
import com.ixrotor.mobile.inputreport.report.NormalInputReport;
import com.ixrotor.mobile.service.ReportProperty;
import com.ixrotor.mobile.util.Base64Util;
import com.ixrotor.mobile.util.DipUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewQueryStyleList {
	private static final String TAG = "NewQueryStyleList";
	private TextView et = null;
	private PopupWindow popupWindows;
	private ListView list = null;
	/**
	 * Selection mode read from the config. When it is 1 the header gets a select-all control and
	 * the popup gets a confirm bar. When it is 0, tapping a row closes the popup at once.
	 */
	private int multi = 0;
	/**
	 * Display texts shown in the list. realItems holds the matching code at the same index, so
	 * every add must go to both lists together.
	 */
	private List<String> listItems = new ArrayList<String>();
	private List<String> realItems = new ArrayList<String>();
	/**
	 * Subset shown after filtering, with filterRealtems aligned to it. Select-all joins from these
	 * lists, which is why init copies the full lists in before any filter runs.
	 */
	private List<String> filterItems = new ArrayList<String>();
	private List<String> filterRealtems = new ArrayList<String>();
	private View view;
	/**
	 * Display texts of the multi selection, each followed by a comma while it is being built, for
	 * example "A,B,". multiRealVal holds the codes in the same order. Both are seeded from the
	 * TextView in init.
	 */
	private String multiVal = "";
	/**
	 * Flipped by the select-all control. init sets it to true when the preselected count already
	 * equals the item count, so the first select-all tap then clears the selection.
	 */
	private boolean allIsSelected = false;
	private String multiRealVal = "";
	private Activity context;
	/**
	 * Set only by the input-report constructor. When it is non-null, it receives the chosen value
	 * as well as the TextView.
	 */
	private NormalInputReport nor;
	private EditText speechInputView;
	private String titleName = "";
	private SpeechRecognizer mIat;
	private RecognizerDialog iatDialog;
	/**
	 * 初始化监听。
	 */
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			// This listener is shared by the recognizer and its dialog, so an init failure from
			// either shows its error code in a long toast.
			if (code != ErrorCode.SUCCESS) {
				Toast.makeText(context, "初始化失败,错误码：" + code, Toast.LENGTH_LONG).show();
			}
		}
	};
	/**
	 * Attached to the microphone icon. Each tap sets parameters on mIat and then shows the dialog
	 * with recognizerDialogListener, which writes the recognized text into the search box.
	 */
	class speechOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			setParam();
			iatDialog.setListener(recognizerDialogListener);
			iatDialog.show();
		}
		
	}
	
	/**
	 * Used for a query condition. The title comes from the filter, the items are filled according
	 * to its edit style, and init shows the popup straight away. The context is cast to Activity,
	 * so any other Context throws ClassCastException.
	 */
	public NewQueryStyleList(Context context,TextView et,QueryViewFilter queryView,QueryViewHandler queryViewHandler){
		this.context = (Activity) context;
		this.et = et;
		this.titleName = queryView.getTitle();
		organizeEditStyleData(queryView, queryViewHandler);
		init();
	}
	
	/**
	 * 
	 * @param context
	 * @param nor
	 * @param type  《dropds、 list》
	 */
	public NewQueryStyleList(Context context,NormalInputReport nor,String type){
		// The TextView comes from the report's edit text and the config from geteC(). titleName is
		// never set on this path, so the header shows only the default label.
		this.context = (Activity) context;
		this.nor = nor;
		this.et = nor.getEditText();
		organizeInputData(type,nor.geteC());
		init();
	}
	
	/**
	 * Must run after the lists are filled, because the all-selected check compares against
	 * listItems.size(). A non-empty TextView supplies the preselection: its text becomes multiVal
	 * and its tag, cast to String, becomes multiRealVal. Example: text "A,B" with three items
	 * leaves allIsSelected false, while with two items it becomes true.
	 */
	private void init(){
		if(!"".equals(et.getText().toString())) {
			multiVal = et.getText().toString();
			multiRealVal = (String) et.getTag();
		}
		if(multi==1){						
			if(!"".equals(multiVal)){
				String[] split = multiVal.split(",");
				if(split.length == listItems.size()){
					this.allIsSelected = !allIsSelected;
				}
			}
			// The filtered copies start as the full lists, so select-all pressed before any filter
			// covers every item.
			filterItems.addAll(listItems);
			filterRealtems.addAll(realItems);
		}
		
		initpopupWindows();
	}
	
	private void organizeInputData(String type,String ecData) {
		// "dropds" goes to the server request with no handler and the editStyle request key. Any
		// other type decodes ecData as JSON holding isMulti plus disp and code strings, each
		// separated by commas and matched by position. A JSON error is only printed and keeps
		// whatever items were already added.
		if("dropds".equals(type)){	
			generateDropdsData(ecData, false, null);
		}else{
			String data = new String(Base64Util.decode(ecData));
			try {
				JSONObject jsonObject = new JSONObject(data);					
				multi = jsonObject.getInt("isMulti");
				String [] showDatas = jsonObject.getString("disp").split(",");
				String [] codeDatas = jsonObject.getString("code").split(",");
				for(int i = 0;i<showDatas.length;i++){
					// Duplicate display texts keep only their first position. For example, disp
					// "a,b,a" with code "1,2,3" yields a→1 and b→2.
					if(!listItems.contains(showDatas[i])){
						listItems.add(showDatas[i]);
						realItems.add(codeDatas[i]);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * 根据查询条件的编辑方式准备列表数据
	 * @param queryView
	 * @param queryViewHandler
	 */
	private void organizeEditStyleData(QueryViewFilter queryView,QueryViewHandler queryViewHandler){
		// Types other than "dropds" and "list" add no items and leave multi at 0.
		String type = queryView.getType();
		
		//1、如果下拉列表走的是异步数据集请求，则单独处理(根据编辑配置中是否配置了contextName来区分，如果配置了是异步， 如果没有配置那么是走普通的同步)。
		//2、如果下拉列表走的不是异步数据请求、则读取原有的data数据来填充数据。
		//3、分组列表直接读取编辑配置来填充。
		if("dropds".equals(type)){			
			if(isAsynDropDsData(type,queryView)){
				Log.d(TAG, "dropds使用asyn data:>>"+queryView.getEditConfig());
				//异步下拉表格
				generateDropdsData(queryView.getEditConfig(), true,queryViewHandler);
			}else{
				//普通的下拉表格
				Log.d(TAG, "dropds使用normal data:>>"+queryView.getData());
				constructDataAsList(queryView.getData());
			}
		}else if("list".equals(type)){
			String editData = queryView.getEditConfig();
			Log.d(TAG, "list使用normal data:>>"+editData);
			constructDataAsList(editData);
		}		
	}
	
	/**
	 * 判断dropds过来的下拉表格是否使用的异步下拉：
	 * compare不在11-14之间，且编辑配置中包含contextName字段
	 * 
	 * @param type
	 * @param queryView
	 * @return
	 */
	private boolean isAsynDropDsData(String type,QueryViewFilter queryView){
		if("dropds".equals(type)){
			if(queryView.getCompare()<11 || queryView.getCompare()>14){				
				String editConfig = queryView.getEditConfig();
				if(editConfig!=null && !"".equals(editConfig)){
					// An empty config counts as not asynchronous, and so does any decode or parse
					// failure, because the exception is swallowed. For example, compare 12 returns
					// false without the config being read at all.
					try{
						String editConfigSrc = new String(Base64Util.decode(editConfig));
						JSONObject editJson = new JSONObject(editConfigSrc);					
						if(editJson.has("contextName")){
							return true;
						}
					}catch(Exception ex){
						
					}
				}							
			}
		}
		return false;
	}
	
	/**
	 * 列表数据格式如下：
	 * {"multi":1,
	 * "items":[{"disp":"礼品货币黄金","value":"1"},{"disp":"固定收益","value":"2"},{"disp":"其它","value":"3"},{"disp":"权益类","value":"4"}]
	 * }
	 * @param editData
	 */
	private void constructDataAsList(String editData) {
		// Unlike the input path, items are not de-duplicated here, and the mode comes from the
		// "multi" key. A missing "multi" key fails before any item is added. A bad item stops the
		// loop and keeps the items read before it.
		String data = new String(Base64Util.decode(editData));

		try {
			JSONObject jsonObject = new JSONObject(data);								
			multi = jsonObject.getInt("multi");
			JSONArray itemsArr = jsonObject.getJSONArray("items");				
			for(int i = 0;i<itemsArr.length();i++){	
				listItems.add(itemsArr.getJSONObject(i).getString("disp"));
				realItems.add(itemsArr.getJSONObject(i).getString("value"));	
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 请求下拉表格的数据
	 * 需要准备的参数：reqType、dataSetName、dataSetFilter、codeColName、dispColName、filterExp、beanName、contextName、configs
	 * @param ecData
	 */
	private void generateDropdsData(String ecData,boolean isCommonQuery,QueryViewHandler queryViewHandler){
		String editConfig = new String( Base64Util.decode(ecData));
		Log.d(TAG, ">>>"+editConfig);
		try {
			JSONObject ec = new JSONObject(editConfig);				
			// multiSelect wins over multi when it is present. optInt gives 0 when neither key
			// exists, which means single choice.
			multi = ec.has("multiSelect")?ec.optInt("multiSelect"):ec.optInt("multi");
			// The request-type parameter is named reqType on the asynchronous query path and
			// editStyle on the input path. Its value is "3" in both cases.
			String reqTypeKey = isCommonQuery?"reqType":"editStyle";
			String dataSourceName = ec.optString("dataSourceName");
			if(dataSourceName==null || "".equals(dataSourceName)){
				dataSourceName = ec.optString("dataSource");
			}
			
			// Zero or missing values fall back to 99 pages and 10 rows per page. Their product is
			// sent as maxRowCount: the defaults give 990, and maxPage 5 with countPerPage 20 gives
			// 100.
			int maxPage = 0==ec.optInt("maxPage")?99:ec.optInt("maxPage");
			int countPerPage =  0==ec.optInt("countPerPage")?10:ec.optInt("countPerPage");
			//filterExp中的单元格变量名需要替换为单元格的值,比如 "analyzer.ifNo = L8000000.isRowDataProduce()"
			String filterExp = repalceFilterExp(isCommonQuery,ec);
			
			String jsonStr = "";
			// Only the query path passes a handler. Its JSON is sent encoded as jsonStr; without a
			// handler, jsonStr is sent empty.
			if(queryViewHandler!=null){
				jsonStr = queryViewHandler.getQueryViewJson();
				Log.d(TAG, jsonStr);
				jsonStr = Base64Util.encode(jsonStr);
			}
			// Each name pairs with the value at the same index in values, so the two arrays must
			// keep the same length and order.
			String [] names = new String[]{reqTypeKey,"dataSourceName","dataSetName","dataSetFilter","codeColName","dispColName","filterExp","beanName","contextName","isMobile","configs","sortInfo","maxRowCount","jsonStr"};
			// configs carries the original encoded ecData unchanged, sortInfo is empty, and
			// isMobile is fixed to "1".
			String [] values = new String[]{"3",dataSourceName,ec.optString("dataSetName"),ec.optString("dataSetFilter"),ec.optString("codeColName"),ec.optString("dispColName"),filterExp,ec.optString("beanName"),ec.optString("contextName"),"1",ecData,"",maxPage*countPerPage+"",jsonStr};
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			for(int i = 0;i<names.length;i++){
				Log.d(TAG, "dropds request data param:"+names[i]+"===="+values[i]);
				list.add(new BasicNameValuePair(names[i], values[i]));
			}
			
			// The session id goes into the path as a ;jsessionid segment. User name, password,
			// action and servlet are added as extra parameters, each encoded through Base64Util.
			String url = ReportProperty.getInstance().getHost()+"/RqMobileServlet;jsessionid="+ReportProperty.getInstance().getJsessionid()+"?";
			list.add(new BasicNameValuePair("username",Base64Util.encode(ReportProperty.getInstance().getUserName())));
			list.add(new BasicNameValuePair("password",Base64Util.encode(ReportProperty.getInstance().getUserPassword())));
			list.add(new BasicNameValuePair("action",Base64Util.encode("FORWARD")));
			list.add(new BasicNameValuePair("servlet",Base64Util.encode("qryservlet")));
			// post returns the reply text directly, so the constructor waits for the server before
			// the popup is built.
			String result = Client.getInstance().post(url, list);
			Log.d(TAG, "dropds request data result:"+result);

			JSONArray items = null;
			// The reply is accepted either as a bare array or as an object holding an items array.
			// optString yields empty text for a missing disp or value, so the two lists stay
			// aligned.
			if(result.startsWith("[")){
				items = new JSONArray(result);
			}else{
				JSONObject resultJo = new JSONObject(result);
				items = resultJo.optJSONArray("items");
			}
			for(int i = 0;i<items.length();i++){
				JSONObject item = items.optJSONObject(i);
				listItems.add(item.optString("disp"));
				realItems.add(item.optString("value"));
			}				
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 处理filterExp表达式  里面的单元格变量名   L8000000.toString()
	 */
	private String repalceFilterExp(boolean isCommonQuery,JSONObject ec){
		String filterExp = ec.optString("filterExp");
		// The asynchronous query path and an empty expression skip substitution. An expression
		// with no '=' also comes back unchanged.
		if(isCommonQuery || filterExp==null || "".equals(filterExp)){
			return  filterExp;
		}
		
		Log.d(TAG, "filterExp before parse:"+filterExp);
		if(filterExp.indexOf("=")!=-1){
			
			HistoryModel hm = ReportProperty.getInstance().getLatestHm();
			JSONObject reportJson = hm.getReportJsonObj();
			// A report JSON wrapped in a result object is unwrapped before the cells are read.
			if(reportJson.has("result")){
				reportJson = reportJson.optJSONObject("result");
			}
			JSONArray cells = reportJson.optJSONObject("rpt").optJSONObject("body").optJSONArray("cells");
			int celllen = cells.length();
			int len = filterExp.length();  
			int flag = 0;
			StringBuffer tmp = new StringBuffer();
			String newExp = filterExp;
			for(int i=0; i<len; i++){
				char ch = filterExp.charAt(i);
				if(flag==1){
					tmp.append(ch);//保存'='和'.'之间的字符
				}
				
				if(ch=='='){
					flag = 1;
				}else if(ch=='.'){
					String cellNameRep = tmp.toString().substring(0, tmp.toString().length()-1);
					// With "==", the second '=' is collected too, so it is stripped here. For
					// example, "a==L8.toString()" still resolves L8.
					if(cellNameRep.startsWith("=")){
						cellNameRep = cellNameRep.substring(1, cellNameRep.length());
					}
					String cellvalue = "";
					for (int j = 0; j < celllen; j++) {
						JSONObject cell = cells.optJSONObject(j);
						String cellName = cell.optString("id");
						if(cellName.equals(cellNameRep)){
							// Index 1 of the array returned for the cell is used as its value.
							cellvalue = hm.getInputEngine().getUpdateDataByCellName(cellName)[1];
							newExp = newExp.replaceAll(cellName+"[.]toString[(][)]","'"+cellvalue+"'");
							break;
						}
					}					
					flag = 0;
					tmp = new StringBuffer();
				}
			}
			
			// Text after the last '=' with no '.' following it stays in tmp. If that text equals a
			// cell id exactly, every occurrence of the id is replaced by the bare, unquoted value.
			// Example: "a=L8" with L8 holding 5 becomes "a=5".
			String tmpStr = tmp.toString();
			if(tmpStr!=null && tmpStr.length()>0){
				//将表达式变量中没有".XXX()"的ID替换掉
				for (int j = 0; j < celllen; j++) {
					JSONObject cell = cells.optJSONObject(j);
					String cellName = cell.optString("id");
					String cellvalue = "";
					if(cellName.equals(tmpStr)){
						cellvalue = hm.getInputEngine().getUpdateDataByCellName(cellName)[1];
						newExp = newExp.replaceAll(cellName, cellvalue);
						break;
					}
				}		
			}
			filterExp = newExp;
		}
		Log.d(TAG, "filterExp after parse:"+filterExp);
		return filterExp;
	}

	/**
	 * getLayoutView must run first, because it creates the ListView that the adapter is set on.
	 * The popup fills the screen and takes focus, and it lets the soft keyboard open for the
	 * search box. A background drawable is set, which PopupWindow needs before back and outside
	 * touches can dismiss it. The popup is centered and shifted down by the notification bar
	 * height.
	 */
	public void initpopupWindows(){
		view = getLayoutView();
		list.setAdapter(new listAdatper(listItems,realItems));			
		popupWindows = new PopupWindow(view);
		popupWindows.setWidth(LayoutParams.FILL_PARENT);
		popupWindows.setHeight(LayoutParams.FILL_PARENT);
		popupWindows.setFocusable(true);
		popupWindows.setBackgroundDrawable(new BitmapDrawable());		
		popupWindows.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);	
		
		popupWindows.showAtLocation(view, Gravity.CENTER, 0, ReportProperty.getInstance().getDeviceNotificationBarHeight(context));
		popupWindows.update();
	}
	
	/**
	 * Builds the whole popup tree: a header, a search row, the list, and a confirm bar when multi
	 * is 1. It assigns speechInputView, mIat, iatDialog and list, which the click handlers and the
	 * adapter use later, so it must run before any of them.
	 */
	private View getLayoutView(){		
		LinearLayout lin = new LinearLayout(context);
		lin.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		lin.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout query_title = new LinearLayout(context);
		query_title.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,DipUtil.dip2px(context, 60)));
		query_title.setOrientation(LinearLayout.HORIZONTAL);
		query_title.setBackgroundColor(0xff0A589A);
		query_title.setGravity(Gravity.CENTER);
		lin.addView(query_title);
		
		RelativeLayout backLayout = new RelativeLayout(context);
		LayoutParams backLP = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		backLP.leftMargin = DipUtil.dip2px(context, 8);
		backLP.rightMargin = DipUtil.dip2px(context, 8);
		backLayout.setLayoutParams(backLP);
		backLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				popupWindows.dismiss();
			}
		});
		query_title.addView(backLayout);
		IconFontUtil.getInstance().createVectorView(context, backLayout, 22, "gezico_m_fanhuinew", "#FFFFFF");

		
		TextView title = new TextView(context);
		title.setLayoutParams(new LayoutParams(0,LayoutParams.FILL_PARENT,1));
		// An empty title shows the plain label. Otherwise a tap on the title toasts the full name,
		// which the middle ellipsis may cut short.
		if("".equals(titleName)){
			title.setText("选择");
		}else{
			title.setText(titleName+"-选择");
			title.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Toast.makeText(context, titleName, Toast.LENGTH_SHORT).show();
				}
			});
		}
		title.setSingleLine(true);
		title.setEllipsize(TextUtils.TruncateAt.valueOf("MIDDLE"));
		title.setTextSize(18);
		title.setTextColor(0xffffffff);
		title.setGravity(Gravity.CENTER_VERTICAL);
		query_title.addView(title);
		
		if(multi==1){
			TextView all_select = new TextView(context);
			all_select.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			all_select.setText("全选");
			all_select.setTextSize(18);
			all_select.setPadding(15, 0, 15, 0);
			all_select.setTextColor(0xffffffff);
			all_select.setOnClickListener(new OnClickListener() {
							
				@Override
				public void onClick(View arg0) {
					// Rebuilds the selection from scratch. Every row of the current adapter is
					// marked with the new state, and when selecting, all filtered items are joined
					// with trailing commas, so A and B give "A,B,". Deselecting leaves both
					// strings empty.
					allIsSelected = !allIsSelected;
					multiVal = "";
					multiRealVal = "";
					listAdatper adapter = (listAdatper) list.getAdapter();
					for(int i=0;i<adapter.getCount();i++){
						adapter.getSelectedMap().put(i, allIsSelected);		
					}
					adapter.notifyDataSetChanged();
					
					if(allIsSelected){
						for(int i=0;i<filterItems.size();i++){
							multiRealVal += filterRealtems.get(i)+",";
							multiVal += filterItems.get(i)+",";
						}
					}
				}
			});
			query_title.addView(all_select);
		}
		
		TextView line = new TextView(context);
		LayoutParams liLP = new LayoutParams(1,LayoutParams.FILL_PARENT);
		liLP.setMargins(0, 4, 0, 4);
		line.setLayoutParams(liLP);
		line.setBackgroundColor(0xff0B6293);
		query_title.addView(line);
		
		TextView all_bt = new TextView(context);
		all_bt.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		all_bt.setText("全部");
		all_bt.setTextSize(18);
		all_bt.setPadding(15, 0, 15, 0);
		all_bt.setTextColor(0xffffffff);
		all_bt.setOnClickListener(new OnClickListener() {
					
			@Override
			public void onClick(View arg0) {
				 // Returns to the unfiltered list. The filtered copies are refilled, the search
				 // text and the pending multi selection are cleared, and a new adapter starts with
				 // every row unmarked.
				 filterItems.clear();
				 filterRealtems.clear();
				 filterItems.addAll(listItems);
				 filterRealtems.addAll(realItems);
				 speechInputView.setText("");
				 multiVal = "";
				 multiRealVal = "";
				list.setAdapter(new listAdatper(listItems,realItems));
			}
		});
		query_title.addView(all_bt);
		
		LinearLayout dataLin = new LinearLayout(context);
		dataLin.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,0,1));
		dataLin.setOrientation(LinearLayout.VERTICAL);
		lin.addView(dataLin);
		
		LinearLayout speechLayout = new LinearLayout(context);
		LayoutParams sParams = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		sParams.setMargins(0, 2, 0, 0);
		speechLayout.setLayoutParams(sParams);
		speechLayout.setOrientation(LinearLayout.HORIZONTAL);
		speechLayout.setBackgroundColor(0xfff0f0f0); //灰色背景
		speechLayout.setPadding(13, 13, 13, 13);
		dataLin.addView(speechLayout);
		
		//搜索框的边框背景
		LinearLayout searchBoxbg = new LinearLayout(context);
		LayoutParams sPeearams = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,1);
        sPeearams.rightMargin = 13;
        searchBoxbg.setLayoutParams(sPeearams);	
		searchBoxbg.setBackgroundColor(0xffc6c6c6);
		speechLayout.addView(searchBoxbg);
		
		LinearLayout searchBox = new LinearLayout(context);
		LayoutParams sLP = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		sLP.setMargins(1, 1, 1, 1);
		searchBox.setLayoutParams(sLP);
		searchBox.setPadding(5, 0, 5, 0);
		searchBox.setOrientation(LinearLayout.HORIZONTAL);
		searchBox.setBackgroundColor(0xffffffff);
		searchBox.setGravity(Gravity.CENTER);
		searchBoxbg.addView(searchBox);
		
		//搜索图标
		RelativeLayout searchLayout = new RelativeLayout(context);
  	    searchBox.addView(searchLayout);
  	    IconFontUtil.getInstance().createVectorView(context, searchLayout, 20, "gezico_m_sousuo", "");
		
		speechInputView = new EditText(context);
		speechInputView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,1));
		
		speechInputView.setHint("输入搜索关键字");
		speechInputView.setHintTextColor(0xff909090);
		speechInputView.setBackgroundColor(0xffffffff);
		speechInputView.setSingleLine();			
		speechInputView.setTextSize(16);
		searchBox.addView(speechInputView);
		
		//语音输入按钮
		RelativeLayout soudLayout = new RelativeLayout(context);
		soudLayout.setOnClickListener(new speechOnClickListener());
		searchBox.addView(soudLayout);
		IconFontUtil.getInstance().createVectorView(context, soudLayout, 20, "gezico_m_yuyin", "");
		
		// Created here because the microphone click needs them. Both report init failures through
		// mInitListener.
		mIat = SpeechRecognizer.createRecognizer(context, mInitListener);
		iatDialog = new RecognizerDialog(context, mInitListener);
		
		LinearLayout searchViewbg = new LinearLayout(context);
		searchViewbg.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		searchViewbg.setBackgroundColor(0xff0267AD);
		speechLayout.addView(searchViewbg);
		
		Button searchView = new Button(context);
		LayoutParams searchViewLP = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		searchViewLP.setMargins(1, 1, 1, 1);
		searchView.setLayoutParams(searchViewLP);
		searchView.setText("过滤");
		searchView.setTextSize(16);
		searchView.setTextColor(0xffffffff);
		searchView.setBackgroundColor(0xff008ED7);
		searchView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Filtering is a case-sensitive substring match on the display text and keeps the
				// code at the same index. An empty query or a query with no match only shows a
				// toast and keeps the current adapter. A match installs a new adapter, whose row
				// marks are rebuilt from multiVal.
				filterItems.clear();
				filterRealtems.clear();
				String text = speechInputView.getText().toString();
				if(!"".equals(text)){
					for(int i=0;i<listItems.size();i++){
						String optStr = listItems.get(i);
						if(optStr.indexOf(text)!=-1){
							filterItems.add(optStr);
							filterRealtems.add(realItems.get(i));
						}
					}
					if(filterItems.size()>0){
						list.setAdapter(new listAdatper(filterItems,filterRealtems));
					}else{
						Toast.makeText(context, "请重新输入", Toast.LENGTH_LONG).show();
					}
					
				}else{
					Toast.makeText(context, "请输入关键字进行过滤", Toast.LENGTH_LONG).show();
				}
			}
		});
		searchViewbg.addView(searchView);
		
		LinearLayout data_list = new LinearLayout(context);
		LayoutParams listLp = new LayoutParams(LayoutParams.FILL_PARENT,0,1);
		data_list.setLayoutParams(listLp);
		data_list.setOrientation(LinearLayout.VERTICAL);
		data_list.setBackgroundColor(0xffffffff);
		dataLin.addView(data_list);
		
		TextView topView = new TextView(context);
		topView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,2));
		topView.setBackgroundColor(0xffC6C7C6);
		data_list.addView(topView);
		
		LinearLayout outer_list = new LinearLayout(context);
	    LayoutParams outLP = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
	    outer_list.setLayoutParams(outLP);
	    outer_list.setBackgroundColor(0xfff0f0f0);  
	    outer_list.setPadding(2, 0, 2, 2);//ListView的距离边框
	    data_list.addView(outer_list);
	    
		list = new ListView(context);
		list.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		list.setBackgroundColor(0xffffffff);  
		list.setCacheColorHint(0);
		list.setFocusable(true);
		list.setDivider(new ColorDrawable(0xfff0f0f0)); //设置间隔颜色
		list.setDividerHeight(2); //设置间隔高度
		list.setFocusableInTouchMode(true);
		outer_list.addView(list);

		if(multi==1){
			LinearLayout bottomLayout = new LinearLayout(context);
			bottomLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,DipUtil.dip2px(context, 50)));
			bottomLayout.setBackgroundColor(0xff0267AD);
			dataLin.addView(bottomLayout);
			
			TextView bottomView = new TextView(context);
			LayoutParams botLP = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
			botLP.setMargins(1, 1, 1, 1);
			bottomView.setLayoutParams(botLP);
			bottomView.setText("确认");
			bottomView.setTextColor(0xffffffff);
			bottomView.setTextSize(22);
			bottomView.setGravity(Gravity.CENTER);
			bottomView.setBackgroundColor(0xff0A589A);			
			bottomView.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View arg0) {				
					// Drops the trailing comma from both strings, so "A,B," and "1,2," become
					// "A,B" and "1,2". The codes go into the tag and the display texts into the
					// text. The report receives the display string as its real value.
					if(!multiVal.equals("") && multiVal.endsWith(",")){
						multiVal = multiVal.substring(0, multiVal.length()-1);
						multiRealVal = multiRealVal.substring(0, multiRealVal.length()-1);
					}
					et.setTag(multiRealVal);
					et.setText(multiVal);
					if( nor!=null ){
						nor.setRealValue(multiVal);
					}
					popupWindows.dismiss();
				}
			});
			bottomLayout.addView(bottomView);
		}
		return lin;
	}
	
	class listAdatper extends BaseAdapter{
		private List<String> values = new ArrayList<String>();
		private List<String> reaValue = new ArrayList<String>();
		/**
		 * Check-mark state by row position. It starts false for every index of the list passed in,
		 * which the Boolean unboxing in getView relies on.
		 */
		Map<Integer, Boolean> selectedMap;
				
		public listAdatper(List<String> value,List<String> reaValue){
			this.values = value;
			this.reaValue = reaValue;
			//重点：新建HashMap对象时，初始化要给Map中的数据赋初始值  false 
			selectedMap = new HashMap<Integer, Boolean>();
			for(int i=0;i<values.size();i++){
				selectedMap.put(i, false);
			}
		}
		
		public Map<Integer, Boolean> getSelectedMap() {
			return selectedMap;
		}

		public void setSelectedMap(Map<Integer, Boolean> selectedMap) {
			this.selectedMap = selectedMap;
		}

	    @Override   
	    public int getCount() {   
	    		return values.size();   
	    }   

	    @Override   
	    public Object getItem(int position) {   
	    	// Returns the position rather than the string. getView reads values and reaValue
	    	// directly.
	    	return position;   
	    }   

	    @Override   
	    public long getItemId(int position) {   
	    	return position;   
	    }   

    	class HodlerView{
    		public TextView list_value;
    		public RelativeLayout multi_Bt;
    	}
	      
	    @Override   
	    public View getView(int position, View convertView, ViewGroup parent) {   
	    	HodlerView holder;  
	    	// Rows come from creatItemView, and their two children are found by the fixed ids 7
	    	// and 8 set there. The holder caches them so recycled views skip the lookup.
	    	if(convertView == null){  
	    		holder = new HodlerView();
 	    		convertView = creatItemView();
 	    		holder.list_value =  (TextView) convertView.findViewById(7);
	    		holder.multi_Bt = (RelativeLayout) convertView.findViewById(8);
	    		convertView.setTag(holder);  
	    	}else{  
	    		holder = (HodlerView)convertView.getTag();  
	    	}  
	    	//复用到是时候，之前控件的状态不变，所以需要根据已选的值恢复选中状态
	    	if(!"".equals(multiVal)){
	    		if(multi == 0){//单选
	    			if(et.getText().toString().equals(values.get(position))){
	    				selectedMap.put(position, true);	
	    			}
					
				}else{//多选
					
					String[] split = multiVal.split(",");
					for(int i = 0;i<split.length;i++){
						if(values.get(position).equals(split[i])){
							selectedMap.put(position, true);	
						}
					}
				}
	    	}
	    	if(selectedMap.get(position)){
	    		holder.multi_Bt.setVisibility(View.VISIBLE);
	    	}else{
	    		holder.multi_Bt.setVisibility(View.GONE);
	    	}
    		
			// The code rides on the text view's tag, so the click listener can read the text and
			// the code from the same view.
			holder.list_value.setTag(reaValue.get(position));
	    	holder.list_value.setText(values.get(position));
	    	// A new listener bound to this holder is attached on every bind, so a recycled row
	    	// acts on the item it now shows.
	    	holder.list_value.setOnClickListener(new SelectOnClickListener(holder));
			holder.multi_Bt.setOnClickListener(new SelectOnClickListener(holder));
	    	
	    	return convertView;   
	   } 
	    
	    /**
	     * The mark icon starts hidden, and getView decides its visibility on each bind.
	     */
	    private View creatItemView(){
	    	LinearLayout lin = new LinearLayout(context);
	    	lin.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
	    	/*这一句非常重要,ListView的Item的组件focus的获取会影响到ListView的点击事件*/
	    	lin.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
	    	lin.setOrientation(LinearLayout.HORIZONTAL);      	
	    	lin.setGravity(Gravity.CENTER);   
	    	
			TextView optionsView = new TextView(context);
			LayoutParams lp = new LayoutParams(0, DipUtil.dip2px(context, 50),1);
			lp.gravity = Gravity.CENTER_VERTICAL;
			lp.setMargins(2, 0, 2, 0);
			optionsView.setGravity(Gravity.CENTER_VERTICAL);
			optionsView.setPadding(20, 0, 0, 0);
			optionsView.setLayoutParams(lp);
			optionsView.setId(7);
			optionsView.setTextColor(0xff2A2A2A);
			lin.addView(optionsView);
			
			//选中标记
			RelativeLayout selectLayout = new RelativeLayout(context);
			LayoutParams seLP = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			seLP.setMargins(13, 0, 13, 0);
			selectLayout.setLayoutParams(seLP);
			IconFontUtil.getInstance().createVectorView(context, selectLayout, 20, "gezico_m_tijiao", "#4A7DB1");
			selectLayout.setId(8);
			selectLayout.setVisibility(View.GONE);
			lin.addView(selectLayout);

			return lin;
	    }
	    
	    class SelectOnClickListener implements  View.OnClickListener{
	    	private HodlerView holder;
			public  SelectOnClickListener(HodlerView holder){
					this.holder = holder;
			}
			@Override
			public void onClick(View view) {
				TextView temp = holder.list_value;
				// In single mode the text and code go to the TextView, the report receives the
				// code, and the popup closes.
				if(multi == 0){//单选
					et.setTag(temp.getTag());
					et.setText(temp.getText());	
					if( nor!=null ){
						nor.setRealValue(temp.getTag().toString());
					}
					popupWindows.dismiss();
					holder.multi_Bt.setVisibility(View.VISIBLE);

				}else{//多选					
					// The icon's visibility serves as the selected state. A tap adds or removes
					// "text," in multiVal and "code," in multiRealVal, using a plain substring
					// replace.
					if(holder.multi_Bt.getVisibility()==View.VISIBLE){						
						multiVal = multiVal.replace(temp.getText()+",", "");
						multiRealVal = multiRealVal.replace(temp.getTag()+",", "");
						holder.multi_Bt.setVisibility(View.GONE);
					}else{
	
						multiVal += temp.getText()+",";
						multiRealVal += temp.getTag()+",";
						holder.multi_Bt.setVisibility(View.VISIBLE);
					}
				}
			}
	    	
	    }
	}
	
	/**
	 * 讯飞语音相关的参数设置
	 */
	public void setParam(){
        // 清空参数
        mIat.setParameter(SpeechConstant.PARAMS, null);
       
        // Runs on every microphone tap. The preceding reset to null clears earlier parameters, so
        // the language, accent, silence timeouts in milliseconds and punctuation flag set here
        // form the whole set on mIat.
        mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        mIat.setParameter(SpeechConstant.ACCENT, "mandarin");
        
        mIat.setParameter(SpeechConstant.VAD_BOS, "4000");//前端点超时
        
        mIat.setParameter(SpeechConstant.VAD_EOS, "1000");//后端点超时
        
        mIat.setParameter(SpeechConstant.ASR_PTT, "1");//设置添加标点符号
    }
	
    /**
     * 听写监听器。
     */
    private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {

        public void onError(SpeechError error) {
        	// Recognition errors appear as a short toast showing the plain description.
        	Toast.makeText(context, error.getPlainDescription(true), Toast.LENGTH_SHORT).show();
        }

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// Only non-final results are parsed into the search box; each one replaces the box's
			// text and moves the cursor to the end. The final callback is ignored.
			if(!isLast){
				String text = QueryJsonParser.parseIatResult(results.getResultString());
	            speechInputView.setText(text);
				speechInputView.setSelection(text.length());
			}
		}

    };

}

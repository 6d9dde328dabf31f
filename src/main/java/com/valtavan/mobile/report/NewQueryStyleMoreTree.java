/*
 * Shows a full-screen popup tree picker bound to a TextView. Each constructor decodes a Base64
 * JSON config and the node data, builds a HolderView tree, then opens the popup. The ListView
 * adapter creates rows lazily. Expanding a row nests its children's rows inside it, while a search
 * switches to a flat list of matching nodes. Single selection writes the node straight into the
 * TextView (text is the title, tag is the real value) and closes the popup; multi-selection builds
 * comma-terminated title and value strings that the confirm button trims and writes. Voice input
 * fills the search box through the recognizer dialog, and getLayoutView must run before the
 * adapter is set because it creates the ListView.
 */
package com.valtavan.mobile.report;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.valtavan.mobile.util.GeeznLog;
import com.valtavan.mobile.util.IconFontUtil;
import com.ixrotor.mobile.inputreport.report.NormalInputReport;
import com.ixrotor.mobile.service.ReportProperty;
import com.ixrotor.mobile.ui.TreeNode;
import com.ixrotor.mobile.ui.TreeProcessor;
import com.ixrotor.mobile.util.Base64Util;
import com.ixrotor.mobile.util.DipUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewQueryStyleMoreTree {
	/**
	 * Created in initpopupWindows; a single-select click, the back icon and the confirm bar all
	 * dismiss it.
	 */
	private PopupWindow popupWindows; 
	private Activity context;
	/**
	 * Maps a parent's display title to its child nodes as built by TreeProcessor; roots sit under
	 * the empty key, so children are found by title, not by value.
	 */
	private Map<String,List<TreeNode>> treeDataMap;
	/**
	 * Roots of the tree; initTreeDate adds exactly one, and the clear button and tree mode draw
	 * from this list.
	 */
	private ArrayList<HolderView> treeDate = new ArrayList<HolderView>();
	private ListView list =null; //下拉树列表
	/**
	 * Top-level rows in play: a copy of treeDate in tree mode, the flat search hits after
	 * filtering; select-all walks this list.
	 */
	private ArrayList<HolderView> tems = new ArrayList<HolderView>();
	/**
	 * 1 enables multi-select and 0 single-select; it stays 0 when the config JSON fails to parse.
	 */
	private int multi;
	
	private View view;//下拉树布局
	private EditText speechInputView;//语音输入内容
	/**
	 * 1 forbids picking nodes that have children.
	 */
	private int leafOnly;//只能选择叶子节点
	/**
	 * Target field: receives the chosen titles as its text and the real values as its tag.
	 */
	private TextView et;
	/**
	 * Chosen titles, each followed by a comma, e.g. "A,B,"; multiRealVal holds the matching real
	 * values the same way, and the trailing comma lets entries be matched exactly as ",X,".
	 */
	private String multiDisVal = "";
	private String multiRealVal = "";
	/**
	 * Flipped by each select-all click; true means the next walk selects, false means it clears.
	 */
	private boolean allIsSelected = false;
	/**
	 * True in tree mode; false after a successful search, which hides expand icons and stops
	 * selections from spreading to descendants.
	 */
	private boolean searchF = true;
	/**
	 * Header text; the NormalInputReport constructor leaves it empty, so that header shows only
	 * the plain choose label.
	 */
	private String titleName = "";
	
	//科大讯飞语音识别
	private SpeechRecognizer mIat;  
	private RecognizerDialog iatDialog;
	private QueryViewFilter queryView;
	
	/**
	 * Shared by the recognizer and its dialog; only a failed initialisation is reported, with its
	 * error code.
	 */
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			if (code != ErrorCode.SUCCESS) {
        		Toast.makeText(context, "初始化失败,错误码："+code, Toast.LENGTH_LONG).show();
        	}
		}
	};
	
	/**
	 * Feeds speech results into the search box; the user still has to press the filter button.
	 */
	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
		
		
		@Override
		public void onResult(RecognizerResult results, boolean arg1) {
			// Only callbacks whose last-result flag is false are used, and each one replaces the
			// box text instead of appending to it.
			if(!arg1){
				String text = QueryJsonParser.parseIatResult(results.getResultString());
			    
			      speechInputView.setText(text);
			      //默认光标在输入的最后面
			      speechInputView.setSelection(text.length());
			}
		}
		
		@Override
		public void onError(SpeechError error) {
			//错误的处理
			Toast.makeText(context, error.getPlainDescription(true),0).show();
		}
	};
	
	
	
	/**
	 * Reads multi and leafOnly from the Base64 JSON edit config and the nodes from a separate
	 * Base64 payload. The TextView's text seeds multiDisVal before the tree loads so presetRealVal
	 * can look up the matching real values; a parse failure leaves both flags at 0.
	 */
	public NewQueryStyleMoreTree(Context ctx,TextView showView,QueryViewFilter queryView)
	{
		this.context = (Activity) ctx;
		titleName = queryView.getTitle();
		this.queryView = queryView;
		et = showView;
		
		String data = new String(Base64Util.decode(queryView.getEditConfig()));
		try {
			//获取下拉树配置数据
			JSONObject jsonObject = new JSONObject(data);
			multi = jsonObject.getInt("multi");
			leafOnly = jsonObject.getInt("leafOnly");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//如果TextView有数据初始化多选的值
		if(!"".equals(et.getText().toString()))
		{
			// E.g. the text "A,B" becomes "A,B,", the trailing-comma form the other methods
			// expect.
			multiDisVal = et.getText()+",";
		}
		
		String nodesData = new String(Base64Util.decode(queryView.getData()));
		if(!"".equals(nodesData)&&nodesData!=null)
		{
			loadEditData(nodesData);
			// Real values are rebuilt from the tree because the TextView holds only display text.
			if(multi==1&&!"".equals(multiDisVal))presetRealVal(treeDate);
			initpopupWindows();
			tems.addAll(treeDate);
		}
		else
		{
			// Without node data no popup is built.
			Toast.makeText(context, "该下拉树没有返回数据，请检查服务器报表", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 构造方法
	 * @param context
	 */
	public NewQueryStyleMoreTree(Context context,NormalInputReport nor){
		// Same flow as the other constructor, but the flags and the nodes all come from one JSON
		// config under isMulti, isOnlySelectLeaf and nodes; if parsing fails, nodesData stays
		// empty and only the toast is shown.
		this.context = (Activity) context;
		this.et = nor.getEditText();
		String data = new String(Base64Util.decode(nor.geteC()));
		String nodesData = "";
		
		try {
			//获取下拉树配置数据
			JSONObject jsonObject = new JSONObject(data);
			multi = jsonObject.getInt("isMulti");
			leafOnly = jsonObject.getInt("isOnlySelectLeaf");
			//获取树数据
			nodesData = jsonObject.getString("nodes");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(!"".equals(nodesData)&&nodesData!=null)
		{
			loadEditData(nodesData);
			//如果TextView有数据初始化多选的值
			if(!"".equals(et.getText().toString()))
			{
				multiDisVal = et.getText()+",";
			}
			if(multi==1&&!"".equals(multiDisVal))presetRealVal(treeDate);
			// tems is filled before the popup opens here and after it in the other constructor;
			// only click handlers read it, so either order works.
			tems.addAll(treeDate);
			initpopupWindows();
		}
		else
		{
			Toast.makeText(context, "该下拉树没有返回数据，请检查服务器报表", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds the layout first because getLayoutView creates the ListView the adapter is set on.
	 * The popup fills the screen and is focusable so the search box can take input. It is shifted
	 * down by the notification bar height.
	 */
	public void initpopupWindows(){
		view = getLayoutView();
		list.setAdapter(new listAdatper(treeDate));
		popupWindows = new PopupWindow(view);
		popupWindows.setWidth(LayoutParams.MATCH_PARENT); // 设置窗口大小
		popupWindows.setHeight(LayoutParams.MATCH_PARENT);
		popupWindows.setFocusable(true);
		popupWindows.setBackgroundDrawable(new BitmapDrawable());   
		// INPUT_METHOD_NEEDED lets the soft keyboard open for the search EditText inside the
		// popup.
		popupWindows.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindows.showAtLocation(view, Gravity.CENTER, 
				0, ReportProperty.getInstance().getDeviceNotificationBarHeight(context));
		//刷新pop
		popupWindows.update();
	}
	
	
	/**
	 * Adapter over either treeDate or the search hits; every top-level item is drawn at level 0.
	 */
	class listAdatper extends BaseAdapter{
		private ArrayList<HolderView> itemTreeData;
		public listAdatper(ArrayList<HolderView> treeDate) {
			this.itemTreeData = treeDate;
		}
		
		@Override
		public int getCount() {
			return itemTreeData.size();
		}
		@Override
		public Object getItem(int position) {
			return itemTreeData.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView,ViewGroup parent) {
			View view = convertView;
			// A recycled view is reused only when its tag is the same HolderView object. Otherwise
			// a new row is built, which also drops any child rows the old one had expanded.
			if(view==null||view.getTag()!=itemTreeData.get(position))
			{
				view = initShowView(itemTreeData.get(position),0);
				view.setTag(itemTreeData.get(position));
			}
			return view;
		}
	}
	
	
	/**
	 * Builds one row for a node and binds the row's parts back into the holder. Icons are set from
	 * multi, leafOnly, searchF and the current selection text. Parts are found by the ids given in
	 * createItemView, so the two must match.
	 */
	private LinearLayout initShowView(final HolderView holder,int level){
		final LinearLayout linear = createItemView(level);
		holder.setLevel(level);
		holder.setExpanded(false); // a new row shows no children, also after "清空" redraws the tree
		// Lookups run before any child rows are nested into linear, so each id resolves to this
		// row's own view.
		holder.setNextLevelIcon((RelativeLayout)linear.findViewById(10));
		holder.setFileIcon((RelativeLayout)linear.findViewById(11));
		holder.setShowView((TextView)linear.findViewById(9));
		holder.getShowView().setText(holder.getTitle());
		holder.setSelectedIcon((RelativeLayout)linear.findViewById(12));
		//判断只选择叶子选项多组件中是否有图标
		if(multi == 1)
		{
			if(leafOnly == 1)
			{
				if(holder.isHasChildren){
					holder.getSelectedIcon().setVisibility(View.INVISIBLE);
				}
				else
				{
					holder.getSelectedIcon().setVisibility(View.VISIBLE);
				}
			}
			else
			{
				holder.getSelectedIcon().setVisibility(View.VISIBLE);
			}
		}
		
		//叶子节点显示逻辑
		if(!holder.isHasChildren)
		{
			holder.getNextLevelIcon().setVisibility(View.INVISIBLE);
			// Leaves get the node icon in place of the folder icon.
			IconFontUtil.getInstance().changeVectorView(context, 
					holder.getFileIcon(), "gezico_m_jiedian", "");
		}
		
		//显示树逻辑
		if(!searchF)
		{
			holder.getNextLevelIcon().setVisibility(View.INVISIBLE);
		}
		
		//如果是单选且显示值或实际值和TextView中的值相同，将四方块置成蓝色
		if(multi==0&&(holder.title.equals(et.getText().toString())||
				holder.reaValue.equals(et.getText().toString())))
		{
			holder.getSelectedIcon().setVisibility(View.VISIBLE);
			IconFontUtil.getInstance().changeVectorView(context, 
					holder.getSelectedIcon(), 
					"gezico_m_tijiao", "#4A7DB1");
			holder.setSelected(true);
		}
		if(multi==1&&!"".equals(multiDisVal))
		{
			// E.g. "A,B," splits into A and B, so a row titled B gets the blue mark.
			String[] vals = multiDisVal.split(",");
			for(int i = 0;i<vals.length;i++)
			{
				if(holder.title.equals(vals[i]))
				{
					holder.getSelectedIcon().setVisibility(View.VISIBLE);
					IconFontUtil.getInstance().changeVectorView(context, 
							holder.getSelectedIcon(), 
							"gezico_m_tijiao", "#4A7DB1");
					// A preset TextView carries only display text; presetRealVal collected the
					// real values of the matching nodes when the tree was loaded.
					holder.setSelected(true);
				}
			}
		}
		
		/**
		 * 图标点击事件
		 */
		holder.getNextLevelIcon().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Collapsed parents expand, expanded ones collapse; leaves do nothing.
				if(holder.isHasChildren&&holder.expanded==false)
				{
					addChildrenView(holder, linear);
				}
				else if(holder.isHasChildren&&holder.expanded==true)
				{
					removeChildrenView(holder, linear);
				}
			}
		});
		
		/**
		 * 文字点击事件
		 */
		holder.getShowView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The text and the check icon both route to setItemValue.
				setItemValue(holder);
			}
		});
		
		/**
		 * 四方块点击事件
		 */
		
		holder.getSelectedIcon().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setItemValue(holder);
			}
		});
		return linear;
	}

	/**
	 * 数据选择控制逻辑
	 * @param holder
	 */
	protected void setItemValue(HolderView holder) {
		//选中变未选中，未选中变选中
		holder.setSelected(holder.isSelected?false:true);
		//处理只选叶子选项选取父节点时的情况
		if(leafOnly == 1&&holder.isHasChildren)
		{
			// With leafOnly set, clicking a parent only shows this message; nothing is written to
			// the strings or the TextView.
			Toast.makeText(context, "不可以选取根节点", Toast.LENGTH_SHORT).show();
		}else{
			//单选情况下
			if(multi==0)
			{
				// Single mode: the real value goes into the tag and the title into the text, the
				// query view gets the real value, and the popup closes at once.
				et.setTag(holder.reaValue);
				et.setText(holder.title);
				if(queryView!=null)queryView.setRealValue(holder.reaValue);
				holder.getSelectedIcon().setVisibility(View.GONE);
				popupWindows.dismiss();
			}
			//多选的情况下
			else{
				//选中处理
				if(holder.isSelected)
				{
					// Appending keeps the trailing-comma form, e.g. "A," and "1," plus node B with
					// value 2 give "A,B," and "1,2,".
					multiDisVal = multiDisVal + holder.title+",";
					multiRealVal = multiRealVal + holder.reaValue+",";
					holder.getSelectedIcon().setVisibility(View.VISIBLE);
					IconFontUtil.getInstance().changeVectorView(context, 
							holder.getSelectedIcon(), 
							"gezico_m_tijiao", "#4A7DB1");
					//搜索时不影响子节点选中
					if(searchF)
					{
						// In tree mode the choice spreads to every descendant through
						// setItemSelected.
						setItemSelected(holder,true);
					}
				}
				//取消选中处理
				else
				{
					holder.getSelectedIcon().setVisibility(View.GONE);
					IconFontUtil.getInstance().changeVectorView(context, 
							holder.getSelectedIcon(), 
							"gezico_m_tijiao", "#E3E3E3");
					//拼接值中去掉取消项
					multiDisVal = removeEntry(multiDisVal, holder.title);
					// Only exact entries go, e.g. removing B from "A,B,BC," leaves "A,BC,".
					multiRealVal = removeEntry(multiRealVal, holder.reaValue);
					//搜索时不影响子节点选中
					if(searchF)
					{
						setItemSelected(holder,false);
					}
				}
			}
		}
		
	}
	/**
	 * 点击选中或取消，连带子节点选中或取消
	 * @param holder
	 * @param isSel
	 */
	private void setItemSelected(HolderView holder, boolean isSel) {
		//有子树，进行点选判断
		if(holder.isHasChildren){
			// Walks all descendants depth-first, setting each one's flag and, once it has been
			// drawn, its icon; leafOnly is not consulted, so descendants with children are added
			// too.
			ArrayList<HolderView> children = holder.getChildren();
			for(int i = 0;i<children.size();i++)
			{
				HolderView cHolder = children.get(i);
				//设置子节点的点选值和子节点四方块选择状态同步
				cHolder.setSelected(isSel);
				//同步显示值和实际值
				if(isSel)
				{
					// Leading-comma padding makes the test exact, so a child the user already
					// picked is not added twice; its real value is appended alongside to keep both
					// strings in step.
					if(!(","+multiDisVal).contains(","+cHolder.title+","))
					{
						multiDisVal = multiDisVal + cHolder.title+",";
						multiRealVal = multiRealVal + cHolder.reaValue+",";
					}
				}
				else
				{
					// This looser contains test only gates the call; removeEntry itself removes
					// exact entries.
					if(multiDisVal.contains(cHolder.title+","))
					{
						multiDisVal = removeEntry(multiDisVal, cHolder.title);
						multiRealVal = removeEntry(multiRealVal, cHolder.reaValue);
					}
				}
				//处理四方块显示情况
				if(cHolder.selectedIcon!=null)
				{
					if(isSel){
						cHolder.selectedIcon.setVisibility(View.VISIBLE);
						IconFontUtil.getInstance().changeVectorView(context, 
								cHolder.getSelectedIcon(), 
								"gezico_m_tijiao", 
								"#4A7DB1");
					}else{
						cHolder.selectedIcon.setVisibility(View.INVISIBLE);
						IconFontUtil.getInstance().changeVectorView(context, 
								cHolder.getSelectedIcon(), 
								"gezico_m_tijiao", 
								"#E3E3E3");
					}
				}
				setItemSelected(cHolder, isSel);
			}
		}
	}
	
	/**
	 * Removes every exact occurrence of entry from a comma-terminated list. A leading comma lets
	 * the first item match ",entry," too. The loop repeats because adjacent duplicates share a
	 * comma: ",A,A," becomes ",A," after one pass and "," after the next. The added comma is
	 * stripped on return, so an empty list comes back empty.
	 */
	private String removeEntry(String vals, String entry) {
		String padded = "," + vals;
		String target = "," + entry + ",";
		while(padded.contains(target)) {
			padded = padded.replace(target, ",");
		}
		return padded.substring(1);
	}
	
	/**
	 * Walks the whole tree depth-first and appends the real value of each node whose title equals
	 * an entry of multiDisVal. Values follow tree order, not text order, and nodes with the same
	 * title all contribute. E.g. "B,A," over a root R with children A=1 and B=2 gives "1,2,".
	 */
	private void presetRealVal(ArrayList<HolderView> nodes) {
		for(HolderView node : nodes) {
			for(String val : multiDisVal.split(",")) {
				if(node.title.equals(val)) {
					multiRealVal = multiRealVal + node.reaValue + ",";
				}
			}
			presetRealVal(node.getChildren());
		}
	}
	
	/**
	 * Builds fresh rows for the children one level deeper and nests them inside the parent's
	 * vertical layout, below its item and divider. sonsView is replaced each time so
	 * removeChildrenView knows exactly which views to take out; grandchildren always start
	 * collapsed.
	 */
	protected void addChildrenView(final HolderView holder,LinearLayout linear) {
		
		IconFontUtil.getInstance().changeVectorView(context, 
				holder.getNextLevelIcon(),
				"gezico_m_zhankai", "");
		IconFontUtil.getInstance().changeVectorView(context, 
				holder.getFileIcon(), 
				"gezico_m_wenjianjiazhankai", "#4A7DB1");
		
		
		holder.setExpanded(true);
		ArrayList<HolderView> childrens = holder.getChildren();
		ArrayList<LinearLayout> sonsView = new ArrayList<LinearLayout>();
		holder.setSonsView(sonsView);
		for(int i = 0;i<childrens.size();i++)
		{
			LinearLayout tempView = initShowView(childrens.get(i),holder.getLevel()+1);
			holder.getSonsView().add(tempView);
			linear.addView(tempView);
		}
	}
	
	
	/**
	 * Takes out the rows recorded by the last expansion; it runs only while expanded is true,
	 * which only addChildrenView sets, so sonsView is present.
	 */
	private void removeChildrenView(HolderView holder,LinearLayout linear) {
		IconFontUtil.getInstance().changeVectorView(context, holder.getNextLevelIcon(), "gezico_m_zhedie", "");
		IconFontUtil.getInstance().changeVectorView(context, holder.getFileIcon(), "gezico_m_wenjianjiashouqi", "#4A7DB1");
		int sonsCount = holder.getSonsView().size();
		for(int i = 0;i<sonsCount;i++)
		{
			LinearLayout son = holder.getSonsView().get(i);
			linear.removeView(son);
		}
		holder.setExpanded(false);
	}
	
	
	/**
	 * 创建条目
	 * @param level
	 * @return
	 */
	private LinearLayout createItemView(int level){
		// The outer vertical container holds the 48dp item line and a 2dp divider, with room below
		// for nested child rows.
		LinearLayout lin = new LinearLayout(context);
		lin.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		lin.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout item = new LinearLayout(context);
		LinearLayout.LayoutParams itemLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				DipUtil.dip2px(context, 48));
		// The item is indented 15dp per level, e.g. 30dp at level 2.
		item.setLayoutParams(itemLP);
		//根据level设置item为不同级别
		item.setPadding(DipUtil.dip2px(context, 15)*level, 0, 0, 0);
		item.setGravity(Gravity.CENTER_VERTICAL);
		lin.addView(item);
		
		TextView line1 = new TextView(context);
		line1.setLayoutParams(new LinearLayout.LayoutParams
				(LayoutParams.MATCH_PARENT,DipUtil.dip2px(context, 2)));
		line1.setBackgroundColor(0xfff0f0f0);
		lin.addView(line1);
		
		//下一级子树获取标志
		RelativeLayout levelLayout = new RelativeLayout(context);
		levelLayout.setLayoutParams(new LinearLayout.LayoutParams(DipUtil.dip2px(context, 30),LayoutParams.MATCH_PARENT));
		levelLayout.setGravity(Gravity.CENTER);
		// Ids 10, 11, 9 and 12 let initShowView find the expand icon, folder icon, text and check
		// icon; they repeat in every row, which works because each lookup is made on a fresh row.
		levelLayout.setId(10);
		item.addView(levelLayout);
		
		IconFontUtil.getInstance().createVectorView(context, levelLayout, 10, "gezico_m_zhedie", "");
					
		//子树获取标志
		RelativeLayout pictureLayout = new RelativeLayout(context);
		pictureLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
        pictureLayout.setId(11);
        item.addView(pictureLayout);
        
        IconFontUtil.getInstance().createVectorView(context, pictureLayout, 20, "gezico_m_wenjianjiashouqi", "#4A7DB1");
		
		//显示文字
		TextView optionsView = new TextView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,70,1);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.setMargins(2, 0, 2, 0);
		optionsView.setGravity(Gravity.CENTER_VERTICAL);
		optionsView.setPadding(20, 0, 0, 0);
		optionsView.setId(9);
		optionsView.setLayoutParams(lp);
		optionsView.setTextColor(0xff2a2a2a);
		item.addView(optionsView);
		
		//多选时候的选中标示
		RelativeLayout seletLayout = new RelativeLayout(context);
		LinearLayout.LayoutParams seLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		seLP.setMargins(13, 0, 13, 0);
		seletLayout.setLayoutParams(seLP);
		seletLayout.setId(12);
		// Hidden by default; initShowView reveals it in multi mode or for a single-mode match.
		seletLayout.setVisibility(View.GONE);
		item.addView(seletLayout);
		
		IconFontUtil.getInstance().createVectorView(context, seletLayout, 20, "gezico_m_tijiao", "#E3E3E3");
		
		return lin;
	}
	
	
	/**
	 * One tree node: its data from the config, its flags, and references to the parts of the row
	 * now showing it, which are replaced each time the row is rebuilt.
	 */
	class HolderView{
		public String title;//树节点名称
		public String reaValue;//树节点实际值
		public boolean isHasChildren;//是否有子节点
		public boolean expanded;//当前展开状态
		public boolean isSelected;//当前选中状态
		public int level;
		public RelativeLayout fileIcon;//子树获取标志
		public RelativeLayout nextLevelIcon;//下一级子树展开点击标志
		public RelativeLayout selectedIcon;//判断是否被选中 多选时的标记
		public TextView showView;//显示文字
		/**
		 * Child rows attached by the most recent expansion.
		 */
		public List<LinearLayout> sonsView;
		/**
		 * Filled once from the data; leaves keep an empty list.
		 */
		public ArrayList<HolderView> children = new ArrayList<HolderView>();
		
		public RelativeLayout getSelectedIcon() {
			return selectedIcon;
		}
		public void setSelectedIcon(RelativeLayout selectedIcon) {
			this.selectedIcon = selectedIcon;
		}
		public RelativeLayout getNextLevelIcon() {
			return nextLevelIcon;
		}
		public void setNextLevelIcon(RelativeLayout nextLevelIcon) {
			this.nextLevelIcon = nextLevelIcon;
		}
		public RelativeLayout getFileIcon() {
			return fileIcon;
		}
		public void setFileIcon(RelativeLayout fileIcon) {
			this.fileIcon = fileIcon;
		}
		public TextView getShowView() {
			return showView;
		}
		public void setShowView(TextView showView) {
			this.showView = showView;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getReaValue() {
			return reaValue;
		}
		public void setReaValue(String reaValue) {
			this.reaValue = reaValue;
		}
		public boolean isHasChildren() {
			return isHasChildren;
		}
		public void setHasChildren(boolean isHasChildren) {
			this.isHasChildren = isHasChildren;
		}
		public ArrayList<HolderView> getChildren() {
			return children;
		}
		public void setChildren(ArrayList<HolderView> children) {
			this.children = children;
		}
		public boolean isExpanded() {
			return expanded;
		}
		public void setExpanded(boolean expanded) {
			this.expanded = expanded;
		}
		public List<LinearLayout> getSonsView() {
			return sonsView;
		}
		public void setSonsView(List<LinearLayout> sonsView) {
			this.sonsView = sonsView;
		}
		public int getLevel() {
			return level;
		}
		public void setLevel(int level) {
			this.level = level;
		}
		public boolean isSelected() {
			return isSelected;
		}
		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}
	}
	
	/**
	 * 创建下拉树的布局
	 * @return
	 */
	private View getLayoutView()
	{
		// Builds the popup content from top to bottom. A header holds back, title, select-all
		// (multi only) and clear; a search row holds the voice icon and filter button; then comes
		// the list, and in multi mode a confirm bar. It also creates the recognizer and its
		// dialog, so voice input works only after this has run.
		LinearLayout lin = new LinearLayout(context);
		lin.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		lin.setOrientation(LinearLayout.VERTICAL);
		
	    /**查询标题*/
		LinearLayout query_title = new LinearLayout(context);
		query_title.setLayoutParams(new LinearLayout.LayoutParams
				(LayoutParams.MATCH_PARENT,DipUtil.dip2px(context, 60)));
		query_title.setOrientation(LinearLayout.HORIZONTAL);
		query_title.setBackgroundColor(0xff0a589a);
		query_title.setGravity(Gravity.CENTER);//设置居中
		lin.addView(query_title);
		
		RelativeLayout backLayout = new RelativeLayout(context);
		LinearLayout.LayoutParams backLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		backLP.leftMargin = DipUtil.dip2px(context, 8);
		backLP.rightMargin = DipUtil.dip2px(context, 8);
		backLayout.setLayoutParams(backLP);
		backLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupWindows.dismiss();
			}
		});
		query_title.addView(backLayout);
		
		IconFontUtil.getInstance().createVectorView(context, backLayout, 22, "gezico_m_fanhuinew", "#FFFFFF");
		
		TextView title = new TextView(context);
		title.setLayoutParams(new LinearLayout.LayoutParams
				(0,LayoutParams.MATCH_PARENT,1));
		if("".equals(titleName))
		{
			title.setText("选择");
		}else
		{
			title.setText(titleName+"-选择");
			// The title is ellipsized in the middle, so tapping it shows the full name.
			title.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Toast.makeText(context, titleName, Toast.LENGTH_SHORT).show();
				}
			});
		}
		title.setSingleLine(true);
		title.setEllipsize(TextUtils.TruncateAt.valueOf("MIDDLE"));//省略号在中部
		title.setTextSize(18f);
		title.setTextColor(Color.WHITE);
		title.setGravity(Gravity.CENTER_VERTICAL);//设置居中
		query_title.addView(title);
		
		//多选时全选
		if(multi == 1)
		{
			//全选
			TextView all_select = new TextView(context);
			all_select.setLayoutParams(new LinearLayout.LayoutParams
					(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			all_select.setText("全选");
			all_select.setTextSize(18f);
			all_select.setPadding(15, 0, 15, 0);
			all_select.setTextColor(Color.WHITE);
			all_select.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Each click starts from empty strings, so the walk rebuilds the selection
					// rather than adding to it.
					allIsSelected = !allIsSelected;
					multiDisVal = "";
					multiRealVal = "";
					allSelectedHolder(tems);
					
				}
				
				// Selects or clears each node in the list; with leafOnly only childless nodes are
				// added. E.g. a root R with leaves A and B gives "R,A,B," normally and "A,B," with
				// leafOnly. In tree mode it recurses from the roots; in filtered mode it stays on
				// the flat hits, which already include matching descendants.
				private void allSelectedHolder(ArrayList<HolderView> treeDate)
				{
					for(int i = 0;i< treeDate.size();i++)
					{
						HolderView holder =  treeDate.get(i);
						ArrayList<HolderView> children = holder.getChildren();
						
						if(allIsSelected)
						{
							if(leafOnly == 0)
							{
								multiDisVal = multiDisVal + holder.getTitle()+",";
								multiRealVal = multiRealVal +holder.getReaValue()+",";
								// Nodes never drawn have no icon; only their flag is set.
								if(holder.getSelectedIcon()!=null){
									holder.getSelectedIcon().setVisibility(View.VISIBLE);
									IconFontUtil.getInstance().changeVectorView(context, 
											holder.getSelectedIcon(), 
											"gezico_m_tijiao", "#4A7DB1");
									
								}
								holder.isSelected = true;
							}
							else{
								if(children.size() == 0)
								{
									multiDisVal = multiDisVal + holder.getTitle()+",";
									multiRealVal = multiRealVal +holder.getReaValue()+",";
									if(holder.getSelectedIcon()!=null){
										holder.getSelectedIcon().setVisibility(View.VISIBLE);
										IconFontUtil.getInstance().changeVectorView(context, 
												holder.getSelectedIcon(), 
												"gezico_m_tijiao", "#4A7DB1");
										
									}
									holder.isSelected = true;
								}
							}
						}
						//全取消
						else{
							if(holder.getSelectedIcon()!=null){
								holder.getSelectedIcon().setVisibility(View.GONE);
								IconFontUtil.getInstance().changeVectorView(context, 
										holder.getSelectedIcon(), 
										"gezico_m_tijiao", 
										"#E3E3E3");
							}
							holder.isSelected = false;
						}
						//搜索时不全选子节点
						if(searchF&&children.size()>0){
							allSelectedHolder(children);
						}
					}
				}
			});
			query_title.addView(all_select);
		}
		
		//全选与清空直接分割线
		TextView line = new TextView(context);
		LinearLayout.LayoutParams liLP = new LinearLayout.LayoutParams
				(1,LayoutParams.MATCH_PARENT);
		liLP.setMargins(0, 4, 0, 4);
		line.setLayoutParams(liLP);
		line.setBackgroundColor(0xff0b6293);
		query_title.addView(line);
		//清空
		TextView clean_bt = new TextView(context);
		clean_bt.setLayoutParams(new LinearLayout.LayoutParams
				(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		clean_bt.setText("清空");
		clean_bt.setTextSize(18f);
		clean_bt.setPadding(15, 0, 15, 0);
		clean_bt.setTextColor(Color.WHITE);
		clean_bt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Returns to tree mode with the full tree and an empty search box. The selection
				// strings are kept, and redrawn rows are re-marked from multiDisVal.
				searchF = true;
				tems.clear();
				tems.addAll(treeDate);
				//清空搜索框
				speechInputView.setText("");
				list.setAdapter(new listAdatper(treeDate));
			}
		});
		query_title.addView(clean_bt);
		
		/**查询条件*/
		LinearLayout dataLin = new LinearLayout(context);
		dataLin.setLayoutParams(new LinearLayout.LayoutParams
				(LayoutParams.MATCH_PARENT,0,1));
		dataLin.setOrientation(LinearLayout.VERTICAL);
		lin.addView(dataLin);
		
		LinearLayout speechLayout = new LinearLayout(context);
		LinearLayout.LayoutParams sParams = new LinearLayout.LayoutParams
				(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		speechLayout.setGravity(Gravity.CENTER);//设置居中
		sParams.setMargins(0, 2, 0, 0);
		speechLayout.setLayoutParams(sParams);
		speechLayout.setOrientation(LinearLayout.HORIZONTAL);
		speechLayout.setBackgroundColor(0xfff0f0f0);
		speechLayout.setPadding(13, 13, 13, 13);
		dataLin.addView(speechLayout);
		
		
		//搜索框
		LinearLayout searchBoxbg = new LinearLayout(context);
		LinearLayout.LayoutParams sPeearams = new LinearLayout.LayoutParams
				(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,1);
		sPeearams.rightMargin = 13;
		searchBoxbg.setLayoutParams(sPeearams);
		searchBoxbg.setBackgroundColor(0xffc6c6c6);
		speechLayout.addView(searchBoxbg);
		
		LinearLayout searchBox = new LinearLayout(context);
		LinearLayout.LayoutParams sLP = new LinearLayout.LayoutParams
				(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		sLP.setMargins(1, 1, 1, 1);
		searchBox.setLayoutParams(sLP);
		searchBox.setPadding(5, 0, 5, 0);
		searchBox.setOrientation(LinearLayout.HORIZONTAL);
		searchBox.setBackgroundColor(Color.WHITE);
		searchBox.setGravity(Gravity.CENTER);//设置居中
		searchBoxbg.addView(searchBox);
		
		RelativeLayout searchLayout = new RelativeLayout(context);
		
		searchBox.addView(searchLayout);
		IconFontUtil.getInstance().createVectorView(context, searchLayout, 20, "gezico_m_sousuo", "");
		
		speechInputView = new EditText(context);
		speechInputView.setLayoutParams(new LinearLayout.LayoutParams
				(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,1));
		speechInputView.setHint("输入搜索关键字");
		speechInputView.setHintTextColor(0xff909090);
		speechInputView.setBackgroundColor(Color.WHITE);
		speechInputView.setSingleLine();
		speechInputView.setTextSize(16f);
		searchBox.addView(speechInputView);
		
		//语音图标
		RelativeLayout soudLayout = new RelativeLayout(context);
		soudLayout.setOnClickListener(new speechOnClickListener());
		
		searchBox.addView(soudLayout);
		IconFontUtil.getInstance().createVectorView(context, soudLayout, 20, "gezico_m_yuyin", "");
		
		//语音引擎
        mIat = SpeechRecognizer.createRecognizer(context, mInitListener);
        iatDialog = new RecognizerDialog(context,mInitListener);
		//搜索按钮边框背景
		LinearLayout searchViewbg = new LinearLayout(context);
		searchViewbg.setLayoutParams(new LinearLayout.LayoutParams
				(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		searchViewbg.setBackgroundColor(0xff0267ad);
		speechLayout.addView(searchViewbg);
		
		Button searchView = new Button(context);
		LinearLayout.LayoutParams searchViewLP = new LinearLayout.LayoutParams
				(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		searchViewLP.setMargins(1, 1, 1, 1);
		searchView.setLayoutParams(searchViewLP);
		searchView.setText("过滤");
		searchView.setGravity(Gravity.CENTER);//设置居中
		searchView.setTextSize(16f);
		searchView.setTextColor(Color.WHITE);
		searchView.setBackgroundColor(0xff0a589a);
		searchView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String text = speechInputView.getText().toString();
				if(!"".equals(text))
				{
					// The current rows are saved so they can be restored if nothing matches.
					ArrayList<HolderView> shown = new ArrayList<HolderView>(tems);
					tems.clear();
					// Searches the whole tree from treeDate, not the previous hits, with a
					// case-sensitive substring test on titles; a parent comes before its
					// descendants in the results.
					for(int i = 0;i<treeDate.size();i++)
					{
						HolderView holderView = treeDate.get(i);
						if(holderView.title.indexOf(text)!=-1)
						{
							tems.add(holderView);
						}
						if(holderView.isHasChildren)
						{
							childTreeData(holderView.getChildren(),text);
						}
					}
					if(tems.size()>0){
						// searchF only changes when something matched; with no hits the previous
						// list stays on screen.
						//清空多选判断值
						multiDisVal = "";
						multiRealVal = "";
						searchF = false;
						// Each hit becomes its own level-0 row with no expand icon.
						list.setAdapter(new listAdatper(tems));
					}else{
						tems.addAll(shown);
						Toast.makeText(context, "请重新输入", Toast.LENGTH_LONG).show();
					}
					
				}else
				{
					Toast.makeText(context, "请输入关键字进行过滤", Toast.LENGTH_LONG).show();
				}
			}
		});
		searchViewbg.addView(searchView);
		
		/**查询结果*/
		LinearLayout data_list = new LinearLayout(context);
		LinearLayout.LayoutParams listLp = new LinearLayout.LayoutParams
				(LayoutParams.MATCH_PARENT,0,1);
		data_list.setLayoutParams(listLp);
		data_list.setOrientation(LinearLayout.VERTICAL);
		data_list.setBackgroundColor(Color.WHITE);
		dataLin.addView(data_list);
		
		TextView topView = new TextView(context);
		topView.setLayoutParams(new LinearLayout.LayoutParams
				(LayoutParams.MATCH_PARENT, 2));
		topView.setBackgroundColor(0xffc6c7c6);
		data_list.addView(topView);
		
		list = new ListView(context);
		list.setLayoutParams(new LinearLayout.LayoutParams
				(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		list.setBackgroundColor(Color.WHITE);
		list.setCacheColorHint(0);
		list.setSelector(new ColorDrawable(0x00ffffff));
		list.setFocusable(true);
		list.setDivider(new ColorDrawable(0xfff0f0f0));
		list.setDividerHeight(2);
		list.setFocusableInTouchMode(true);
		data_list.addView(list);
		
		//多选确定按钮
		if(multi ==1 )
		{
			LinearLayout bottomLayout = new LinearLayout(context);
			bottomLayout.setLayoutParams(new LinearLayout.LayoutParams
					(LayoutParams.MATCH_PARENT,DipUtil.dip2px(context, 50)));
			bottomLayout.setBackgroundColor(0xff0267ad);
			dataLin.addView(bottomLayout);
			
			TextView bottomView = new TextView(context);
			LinearLayout.LayoutParams botLP = new LinearLayout.LayoutParams
					(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			botLP.setMargins(1, 1, 1, 1);
			bottomView.setLayoutParams(botLP);
			bottomView.setText("确认");
			bottomView.setTextColor(Color.WHITE);
			bottomView.setTextSize(22f);
			bottomView.setGravity(Gravity.CENTER);
			bottomView.setBackgroundColor(0xff0a589a);
			bottomView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					//多选获取数据
					if(!"".equals(multiDisVal)&&multiDisVal.endsWith(","))
					{
						// Trims the trailing comma, e.g. "A,B," becomes "A,B", before titles go to
						// the text and values to the tag and the query view.
						multiDisVal = multiDisVal.substring(0,multiDisVal.length()-1);
					}
					if(!"".equals(multiRealVal)&&multiRealVal.endsWith(","))
					{
						multiRealVal = multiRealVal.substring(0,multiRealVal.length()-1);
					}
					et.setTag(multiRealVal);
					et.setText(multiDisVal);
					if(queryView!=null)queryView.setRealValue(multiRealVal);
					popupWindows.dismiss();
				}
			});
			bottomLayout.addView(bottomView);
		}
		
		
		
		return lin;
	}
	
	/**查询树的数据*/
	private void childTreeData(ArrayList<HolderView> children,String text) {
		// Depth-first helper for the filter: adds each matching node to tems and descends into
		// every parent whether or not the parent itself matched.
		for(int i = 0;i<children.size();i++)
		{
			HolderView holderView = children.get(i);
			if(holderView.title.indexOf(text)!=-1)
			{
				tems.add(holderView);
			}
			if(holderView.isHasChildren){
				childTreeData(holderView.getChildren(),text);
			}
		}
	}
	
	/**
	 * 听写参数
	 */
	public void setParam() {             
			//  清空参数   
			mIat.setParameter(SpeechConstant.PARAMS, null);   
			//  设置语言 
			mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn"); 
			//  设置语言区域
			mIat.setParameter(SpeechConstant.ACCENT, "mandarin"); 

			//设置语音前端点
			mIat.setParameter(SpeechConstant.VAD_BOS, "4000");
			//  设置语音后端点
			mIat.setParameter(SpeechConstant.VAD_EOS, "1000");  
			//  设置标点符号   
			mIat.setParameter(SpeechConstant.ASR_PTT, "1");   
	}
	
	/** 单击开始*/ 
	class speechOnClickListener implements View.OnClickListener{

		/**
		 * Each tap reapplies the dictation parameters and reattaches the result listener before
		 * showing the dialog.
		 */
		@Override
		public void onClick(View arg0) {
			setParam();
			iatDialog.setListener(recognizerDialogListener);
	        iatDialog.show();
		}
		
	}
	
	
//-------------------------------------------------  树数据加载  ---------------------------------
	
	private void loadEditData(String editData) {
		
		TreeProcessor tp = new TreeProcessor();
		try {
			// A parse failure is only logged; getTreeData is still called and its result passed
			// on.
			tp.initMap(editData);
		} catch (Exception e) {
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
		}
		treeDataMap = tp.getTreeData();
		
		initTreeDate(treeDataMap);
	}
	
	private void initTreeDate(Map<String, List<TreeNode>> treeDataMap) {
		//得到根节点
		List<TreeNode> rootNode =  treeDataMap.get("");
		// Only the first root becomes a node. The map is expected to hold a list under every
		// title, empty for a leaf, as the size checks read it directly. E.g. {"":[R], "R":[A,B],
		// "A":[], "B":[]} gives R with leaf children A and B.
		String title = rootNode.get(0).getDisp();
		HolderView root = initHolderView(title, rootNode.get(0).getValue(), false, false);
		//得到根子树
		if(treeDataMap.get(title).size()>0){
			root.setHasChildren(true);
		}
		
		//存放一级目录
		treeDate.add(root);
		//递归构建子节点
		loopTreeData(root,treeDataMap);
	}
	
	/**
	 * Recursively attaches a HolderView for each child listed under the father's title and marks
	 * it as a parent when its own list is non-empty. Because lookup is by title, nodes sharing a
	 * title get the same children.
	 */
	private void loopTreeData(HolderView father, Map<String, List<TreeNode>> treeDataMap) {
		
		String title = father.getTitle();
		List<TreeNode> sons = treeDataMap.get(title);
		if(sons==null||sons.size() == 0){
			return;
		}else{
			int sonsCount =  sons.size();
			for(int i = 0;i<sonsCount;i++){
				TreeNode childNode = sons.get(i);
				String childTitle = childNode.getDisp();
				String value = childNode.getValue();
				
				HolderView childView = initHolderView(childTitle, value, false, false);
				if(treeDataMap.get(childTitle).size() > 0){
					childView.setHasChildren(true);  //当前节点是否有子节点
				}
				father.children.add(childView);
				
				loopTreeData(childView,treeDataMap);
			}
		}
	}
	
	/**
	 * Makes a detached node; its row views are bound later in initShowView.
	 */
	public HolderView initHolderView(String title,String value,boolean expanded,boolean isHasChildren){
		HolderView hv = new HolderView();
		hv.setTitle(title);
		hv.setReaValue(value);
		hv.setExpanded(expanded);
		hv.setHasChildren(isHasChildren);
		return hv;
	}
}

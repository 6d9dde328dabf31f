/*
 * Shows a full-screen popup where the user ticks values in a tree built from JSON edit data, then
 * writes the count of ticked values onto the caller's button. The constructor has TreeProcessor
 * turn the JSON into a map from a parent value to its child nodes, builds a HolderView tree from
 * it under one fixed root, and only then builds the layout and list adapter that read that tree.
 * The list shows only top-level holders; expanding a row builds its child rows inside that row's
 * own layout. Tick state is kept both in each holder's flag and in the caller's selectValue list,
 * and selectAHolder updates the two together.
 */
package com.valtavan.mobile.report;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtavan.mobile.util.GeeznLog;
import com.valtavan.mobile.util.IconFontUtil;
import com.ixrotor.mobile.service.ReportProperty;
import com.ixrotor.mobile.ui.TreeNode;
import com.ixrotor.mobile.ui.TreeProcessor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OffLineStyleMoreTree {
	private   PopupWindow popupWindows;

	private View view;
	/**
	 * Checkbox of the top-level row whose holder still had root set when its view was built; null
	 * until the list builds that row, and repainted by select-all.
	 */
	private   RelativeLayout   rootCheckBox;
	/**
	 * Select-all state, flipped by each click on the header row.
	 */
	private   boolean isAll;
	private   RelativeLayout allBox=null;
	private   Button sureBt=null;
	private   ListView list=null;
	private   Context context;
	/**
	 * Holds only top-level holders (here the single fixed root); deeper nodes are reached through
	 * each holder's children list.
	 */
	private   ArrayList<HolderView> treeDate=new ArrayList<HolderView>();
	/**
	 * The caller's list, kept by reference and changed in place, so the caller sees every tick at
	 * once; it holds only values of non-directory nodes.
	 */
	private   List<String> selectValue=null;
	/**
	 * Caller's button that receives "(n) " when the user confirms.
	 */
	private   Button tempBt;

	/**
	 * Maps a parent node's value to its child nodes; loopTreeData walks it starting from the
	 * root's value.
	 */
	private Map<String, List<TreeNode>> treeDataMap;

	/**
	 * The order matters: loadEditData must fill treeDate before initpopupWindows gives the list an
	 * adapter that reads it.
	 */
	public OffLineStyleMoreTree(Activity act,Button bt,List<String> list,JSONObject editData){
		context=act;
		tempBt=bt;
		selectValue=list;
		loadEditData(editData);
		initpopupWindows();
	}

	/**
	 * 获取树层次结构的json数据
	 */
	private void loadEditData(JSONObject editData) {
		// 数据处理
		TreeProcessor tp = new TreeProcessor();
		// A parse failure is logged and swallowed; the map is still taken from the processor
		// afterwards and the tree is built from whatever it holds.
		try {
			tp.offLine_initMap(editData);
		} catch (Exception e) {
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
		}

		// 数据绑定
		treeDataMap = tp.getTreeData();
		initTreeDate(treeDataMap);
	}

	private void initTreeDate(Map<String, List<TreeNode>> treeDataMap) {
		// The root's value "10000" is the key under which the top-level children are looked up;
		// its directory type keeps it out of selectValue when it is ticked.
		HolderView root = initHolderView("资源中心", false, true, "10000", ReportProperty.V5_TYPE_DIR);
		treeDate.add(root);
		loopTreeData(root, treeDataMap);


	}

	/**
	 * getLayoutView must run first because it is what assigns the list field used on the next
	 * line.
	 */
	public void initpopupWindows(){
		view=getLayoutView();
		list.setAdapter(new listAdatper());
		popupWindows=new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		popupWindows.setFocusable(true);
		popupWindows.setBackgroundDrawable(new BitmapDrawable());
		popupWindows.update();
	}



	/**
	 * Builds a half-transparent overlay in three vertical bands; the middle band holds left and
	 * right spacers around a panel with the select-all header at the top, the confirm and cancel
	 * buttons at the bottom and the tree list between them.
	 */
	private View getLayoutView(){
		LinearLayout lin=new LinearLayout(context);
		lin.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		lin.setBackgroundColor(0x80000000);
		lin.setOrientation(LinearLayout.VERTICAL);

		LinearLayout topLin=new LinearLayout(context);
		topLin.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,7));
		topLin.setOrientation(LinearLayout.VERTICAL);
		lin.addView(topLin);

		LinearLayout bodyLin=new LinearLayout(context);
		bodyLin.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,1));
		bodyLin.setOrientation(LinearLayout.HORIZONTAL);
		lin.addView(bodyLin);

		// Tablets give the side spacers weight 7 instead of 1, which changes how much width the
		// middle panel gets.
		boolean istab =QueryStyleTool.getInstance().isTabletDevice(context);
		LinearLayout leftLin=new LinearLayout(context);
		if(!istab) {
			leftLin.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,1));
		}else {
			leftLin.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,7));
		}
		leftLin.setOrientation(LinearLayout.VERTICAL);
		bodyLin.addView(leftLin);




		RelativeLayout bodyMid=new RelativeLayout(context);
		bodyMid.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,1));
		bodyLin.addView(bodyMid);

		LinearLayout headLin=new LinearLayout(context);
		RelativeLayout.LayoutParams headLp=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,90);
		headLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		headLin.setLayoutParams(headLp);

		// The header and footer need ids so the list's RelativeLayout rules below can place it
		// between them; the ids must be set before those rules read them.
		headLin.setId(3);
		headLin.setOrientation(LinearLayout.HORIZONTAL);
		headLin.setBackgroundDrawable(QueryStyleTool.getInstance().draw9patch(context, "otherImage/gezquery_pop_title_bg.9.png"));
		headLin.setGravity(Gravity.CENTER_VERTICAL);
		headLin.setOnClickListener(new checkAllOnClickListener());
		bodyMid.addView(headLin);

		allBox=new RelativeLayout(context);
		LinearLayout.LayoutParams boxLp=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		boxLp.setMargins(5, 0, 55, 0);
		allBox.setLayoutParams(boxLp);



		headLin.addView(allBox);
		// The select-all box holds only the icon-font view, since changVectorBackColor casts every
		// child of the box to TextView.
		IconFontUtil.getInstance().createVectorView(context, allBox, 25, "gezico_m_fuxuankuanggouxuan", "#727272");
		TextView show=new TextView(context);
		show.setText("全选");
		show.setTextSize(20.0f);
		show.setTextColor(0xff2f5f88);
		headLin.addView(show);



		LinearLayout footLin=new LinearLayout(context);
		RelativeLayout.LayoutParams footLp=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		footLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		footLin.setLayoutParams(footLp);
		footLin.setId(4);
		footLin.setOrientation(LinearLayout.HORIZONTAL);
		bodyMid.addView(footLin);


		sureBt=new Button(context);
		sureBt.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1));
		sureBt.setText("确认");
		sureBt.setTextSize(20.0f);
		sureBt.setTextColor(Color.WHITE);
		// A StateListDrawable uses the first state set that matches, so the empty set added last
		// is the fallback for a button that is neither selected nor pressed.
		int selected = android.R.attr.state_selected ;
		int pressed = android.R.attr.state_pressed ;
		StateListDrawable surebg = new StateListDrawable();

		BitmapDrawable surenormal =  QueryStyleTool.getInstance().getpngDrawable(context, "otherImage/gezquery_sure_normal.png");
		BitmapDrawable sureselected =  QueryStyleTool.getInstance().getpngDrawable(context, "otherImage/gezquery_sure_selected.png");

		surebg.addState(new int[]{ selected }, sureselected);
		surebg.addState(new int[]{ pressed }, sureselected);
		surebg.addState(new int[]{ }, surenormal);

		sureBt.setBackgroundDrawable(surebg);
		sureBt.setOnClickListener(new sureOnClickListener());
		footLin.addView(sureBt);

		Button  cancalBt=new Button(context);
		cancalBt.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1));
		cancalBt.setText("取消");
		cancalBt.setTextSize(20.0f);
		cancalBt.setTextColor(Color.WHITE);

		StateListDrawable cancalbg = new StateListDrawable();

		BitmapDrawable cancalnormal =  QueryStyleTool.getInstance().getpngDrawable(context, "otherImage/gezquery_calcel_normal.png");
		BitmapDrawable cancalselected =  QueryStyleTool.getInstance().getpngDrawable(context, "otherImage/gezquery_calcel_selected.png");

		cancalbg.addState(new int[]{ selected }, cancalselected);
		cancalbg.addState(new int[]{ pressed }, cancalselected);
		cancalbg.addState(new int[]{ }, cancalnormal);

		cancalBt.setBackgroundDrawable(cancalbg);
		cancalBt.setOnClickListener(new cancalOnClickListener());
		footLin.addView(cancalBt);

		// Assigned here, so initpopupWindows can only set the adapter after this method has run.
		list=new ListView(context);

		RelativeLayout.LayoutParams listLp=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		listLp.addRule(RelativeLayout.ABOVE,footLin.getId());
		listLp.addRule(RelativeLayout.BELOW,headLin.getId());
		list.setLayoutParams(listLp);

		list.setCacheColorHint(0);
		list.setDividerHeight(0);
		list.setFocusable(true);
		list.setBackgroundColor(0xfff2f2f2);
		list.setFocusableInTouchMode(true);
		bodyMid.addView(list);

		LinearLayout rightLin=new LinearLayout(context);
		if(!istab) {
			rightLin.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,1));
		}else {
			rightLin.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,7));
		}
		rightLin.setOrientation(LinearLayout.VERTICAL);
		bodyLin.addView(rightLin);

		LinearLayout bottomLin=new LinearLayout(context);
		bottomLin.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,7));
		bottomLin.setOrientation(LinearLayout.VERTICAL);
		lin.addView(bottomLin);
		return lin;
	}

	/**
	 * Flips isAll, clears selectValue and then ticks or unticks the whole tree, so after
	 * select-all the list holds each non-directory value exactly once, including values of rows
	 * not yet built.
	 */
	class checkAllOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			if(isAll){
				isAll=false;
				changVectorBackColor(allBox, "#727272");
			}else{
				isAll=true;
				changVectorBackColor(allBox, "#4A7DB1");
			}
			selectValue.clear();
			checkAllClicked( isAll);

			String color;
			if(isAll){
				color="#4A7DB1";
			}else{
				color="#727272";
			}
			changVectorBackColor(rootCheckBox, color);

		}

	}

	/**
	 * selectValue is already up to date from each tick, so confirming only closes the popup and
	 * writes the count, for example "(3) ".
	 */
	class sureOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			closePop();
			tempBt.setText("("+selectValue.size()+") ");
		}
	}


	/**
	 * Only dismisses the popup; ticks made while it was open are already in selectValue and stay
	 * there.
	 */
	class cancalOnClickListener implements OnClickListener{

		@Override
		public void onClick(View arg0) {
			closePop();
		}
	}

	/**
	 * Walks only the top-level holders; selectAHolder recurses into every descendant.
	 */
	public void checkAllClicked(boolean isAll){
		for(int i=0;i<treeDate.size();i++){
			HolderView  holder=treeDate.get(i);
			selectAHolder(holder, isAll);
		}
	}

	/**
	 * Repaints the icon-font glyphs in a box by changing the text color of each child; color must
	 * be a "#RRGGBB" string that Color.parseColor accepts.
	 */
	public void changVectorBackColor(RelativeLayout view,String color){
		for(int i=0;i<view.getChildCount();i++){
			TextView textView=(TextView) view.getChildAt(i);
			textView.setTextColor(Color.parseColor(color));
		}
	}

	/**
	 * Sets the flag, keeps selectValue in step, repaints the row if it has been built, then
	 * repeats for every child, so ticking a directory cascades to the whole subtree. For example,
	 * ticking a directory with leaf children "a" and "b" adds "a" and "b" but not the directory's
	 * own value, and the button reads "确定(2)".
	 */
	public  void selectAHolder(final HolderView holder,final boolean isSelected){
		holder.setSelected(isSelected);
		if(isSelected){
			// Directory nodes are never added, and the contains check keeps a value from being
			// added twice when a subtree is ticked again.
			if (holder.getResType() != ReportProperty.V5_TYPE_DIR && !selectValue.contains(holder.getValue()))
				selectValue.add(holder.getValue());
		}else{
			selectValue.remove(holder.getValue());
		}
		String color;
		// Holders whose rows have never been built have no checkbox; only their flag and
		// selectValue change.
		if(holder.getCheckbox()!=null){
			if(isSelected){
				color="#4A7DB1";
			}else{
				color="#727272";
			}
			changVectorBackColor(holder.getCheckbox(), color);

			// Every holder starts with root set to true and initShowView clears it only for the
			// level-0 row it records, so this repaint runs for that top row's holder and not for
			// child holders.
			if(!holder.root)
				changVectorBackColor(rootCheckBox, color);

		}
		setSureButtonTxt();
		if(holder.isHasChildren()){
			ArrayList<HolderView>  holders=holder.getChildren();
			if(holders.size()>0){
				for(int i=0;i<holders.size();i++){
					HolderView  view=holders.get(i);
					selectAHolder(view, isSelected);
				}
			}

		}
	}

	/**
	 * Shows the live count, e.g. "确定(3)" for three values, or plain "确定" when the list is empty.
	 */
	private void setSureButtonTxt(){
		if(selectValue.size()>0){
			sureBt.setText("确定("+selectValue.size()+")");
		}else{
			sureBt.setText("确定");
		}
	}

	/**
	 * One list row per top-level holder; deeper rows live inside those rows, not in the adapter.
	 */
	class listAdatper extends BaseAdapter{
		@Override
		public int getCount() {
			return treeDate.size();
		}
		@Override
		public Object getItem(int position) {
			return treeDate.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView=convertView;
			// Only a new row is bound to the holder at position; a recycled row is returned as it
			// is.
			if(convertView==null){
				itemView=initShowView(treeDate.get(position),0);
			}
			return itemView;
		}
	}

	/**
	 * Builds one row for a holder, binds the holder's checkbox, title and icon boxes by the ids
	 * createItemView gives them, and wires the click handlers. A level above zero adds 20px of
	 * left padding; child rows are nested inside their parent's layout, so the indent grows with
	 * depth.
	 */
	private LinearLayout initShowView(final HolderView holder, final int level){
		final LinearLayout linear=createItemView();
		if(level!=0){
			linear.setPadding(20, 0, 0, 0);
		}
		holder.setLevel(level);
		holder.setCheckbox((RelativeLayout) linear.findViewById(10));
		IconFontUtil.getInstance().createVectorView(context, holder.getCheckbox(), 25, "gezico_m_fuxuankuanggouxuan", "#727272");
		holder.setShowValue((TextView) linear.findViewById(12));
		// 记住第一个顶层节点的复选框作为根复选框
		if(level == 0 && holder.root){
			rootCheckBox = holder.getCheckbox();
			holder.root = false;
		}
		holder.getShowValue().setText(holder.getTitle());
		// A value found in selectValue ticks the holder; nothing here unticks it, so a flag set
		// earlier in the tree survives a rebuild of the row.
		if(selectValue!=null){
			Iterator<String> iterator =selectValue.iterator();
			while(iterator.hasNext()){
				String  value=iterator.next();
				if(value.equals(holder.getValue())){
					holder.setSelected(true);
				}
			}
		}

		// Repaints the count on the confirm button as each row is built.
		setSureButtonTxt();
		String color;
		if(holder.isSelected()){
			color="#4A7DB1";
		}else{
			color="#727272";
		}
		changVectorBackColor(holder.getCheckbox(), color);
		// Both the checkbox and the title toggle the holder, with the same cascade as
		// selectAHolder.
		holder.getCheckbox().setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				selectAHolder(holder, !holder.isSelected());
			}
		} );

		holder.getShowValue().setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				selectAHolder(holder, !holder.isSelected());
			}
		} );
		holder.setIcon((RelativeLayout) linear.findViewById(11));
		// Only holders with children get the arrow glyph; the icon listener is attached anyway but
		// does nothing for leaves.
		if(holder.isHasChildren)
			IconFontUtil.getInstance().createVectorView(context, holder.getIcon(), 20, "gezico_m_houyiye", "#4A7DB1");
		holder.getIcon().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each expansion builds fresh child rows, appends them inside this row's layout
				// below its divider lines, and keeps them in sonsView so the collapse branch can
				// remove exactly those views.
				if(holder.isHasChildren&&!holder.expanded){//展开
					ArrayList<HolderView> childrens=holder.getChildren();

					ArrayList<LinearLayout>  sonsView=new ArrayList<LinearLayout>();
					holder.setSonsView(sonsView);

					for(int i=0;i<childrens.size();i++){
						// Recurses with level + 1, so a child row can be expanded in the same way.
						LinearLayout tempView=initShowView(childrens.get(i),  holder.getLevel()+1);
						holder.getSonsView().add(tempView);
						linear.addView(tempView);
					}

					IconFontUtil.getInstance().changeVectorView(context, (RelativeLayout)v, "gezico_m_jiankuohaoxiangxia", "#4A7DB1");
					holder.setExpanded(true);
				}else if(holder.isHasChildren&&holder.expanded){//收缩
					// sonsView was set by the expansion that set expanded, so it holds the rows to
					// remove; the children's tick flags survive and are shown again on the next
					// expansion.
					int sonsCount= holder.getSonsView().size();
					for(int i=0;i<sonsCount;i++){
						LinearLayout son=holder.getSonsView().get(i);
						linear.removeView(son);
					}
					IconFontUtil.getInstance().changeVectorView(context, (RelativeLayout)v, "gezico_m_houyiye", "#4A7DB1");
					holder.setExpanded(false);
				}
			}
		});
		return linear;
	}

	/**
	 * Row layout: a vertical container holding a 78px horizontal item (checkbox box id 10, title
	 * id 12 limited to two lines with an end ellipsis, icon box id 11) and then two 1px divider
	 * lines; child rows are appended to the same container.
	 */
	private LinearLayout createItemView(){
		LinearLayout lin=new LinearLayout(context);
		lin.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		lin.setOrientation(LinearLayout.VERTICAL);


		LinearLayout item=new LinearLayout(context);
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 78);
		lp.gravity=Gravity.CENTER_VERTICAL;
		item.setLayoutParams(lp);
		item.setBackgroundColor(0xfff9f9f9);
		item.setOrientation(LinearLayout.HORIZONTAL);
		item.setGravity(Gravity.CENTER_VERTICAL);
		lin.addView(item);

		RelativeLayout boxView=new RelativeLayout(context);
		LinearLayout.LayoutParams boxLP=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		boxLP.leftMargin=5;
		boxView.setLayoutParams(boxLP);
		boxView.setId(10);
		item.addView(boxView);

		TextView showVal=new TextView(context);
		LinearLayout.LayoutParams valLP=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,1);
		valLP.leftMargin=20;
		showVal.setLayoutParams(valLP);
		showVal.setMaxLines(2);
		showVal.setEllipsize(TextUtils.TruncateAt.END);
		showVal.setText("默认选项");
		showVal.setTextSize(18.0f);
		showVal.setId(12);
		showVal.setTextColor(0xFF000000);
		item.addView(showVal);


		RelativeLayout img=new RelativeLayout(context);
		LinearLayout.LayoutParams imgLP=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imgLP.rightMargin=20;
		img.setLayoutParams(imgLP);
		img.setId(11);
		item.addView(img);

		TextView line1=new TextView(context);
		line1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
		line1.setBackgroundColor(0xFFdddddd);
		lin.addView(line1);

		TextView line2=new TextView(context);
		line2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
		line2.setBackgroundColor(0xfff9f9f9);
		lin.addView(line2);

		return lin;
	}


	public void closePop() {
		popupWindows.dismiss();
	}

	/**
	 * Shows the popup centered; it can only be called after the constructor has built
	 * popupWindows.
	 */
	public  void showPPW(){
		popupWindows.showAtLocation(view, Gravity.CENTER, 0, 0);
	}


	/**
	 * Builds a holder with no view references; the checkbox, icon and title view are bound later
	 * by initShowView.
	 */
	public HolderView initHolderView(String title,boolean expanded,
									 boolean isHasChildren,String value,byte resType){
		HolderView hv=new HolderView();
		hv.setTitle(title);
		hv.setExpanded(expanded);
		hv.setHasChildren(isHasChildren);
		hv.setValue(value);
		hv.setResType(resType);
		return hv;
	}

	/**
	 * 递归遍历树结构
	 * @param treeDataMap
	 */

	private void loopTreeData(HolderView father, Map<String, List<TreeNode>> treeDataMap){
		// Depth-first walk: the father's value is the key for its children, and each child is
		// marked as having children only when the map has a non-empty list under that child's
		// value. For example, the map {"10000": [A with value "1"], "1": [B]} gives root → A (has
		// children) → B.
		String val = father.getValue();
		List<TreeNode> sons = treeDataMap.get(val);
		if(sons == null || sons.size() == 0)
			return;
		int sonsCount = sons.size();
		for(int i=0;i<sonsCount;i++){
			TreeNode childNode = sons.get(i);
			String childTitle = childNode.getDisp();
			String childVal = childNode.getValue();
			byte resType = childNode.getResType();
			HolderView childView=initHolderView(childTitle,false,
					false,childVal,resType);
			if(treeDataMap.get(childVal)!=null && treeDataMap.get(childVal).size()>0){
				childView.setHasChildren(true);
			}
			father.children.add(childView);
			loopTreeData(childView,treeDataMap);
		}
	}


	/**
	 * Node data plus references to the views of its row; those references stay null until
	 * initShowView builds the row.
	 */
	private class HolderView{
		private boolean expanded;//孩子们是否展开，true展开，false收缩
		private RelativeLayout checkbox;
		private RelativeLayout icon;
		private TextView  showValue;



		private boolean isSelected;//是否选中
		private int level;//层次
		private String title;//显示的内容
		/**
		 * True for every new holder; only the level-0 row recorded as rootCheckBox clears it.
		 */
		private Boolean root =true;
		private boolean isHasChildren;
		private ArrayList<HolderView> children=new ArrayList<HolderView>();//孩子
		/**
		 * Null until the first expansion creates it; collapse only reads it after an expansion has
		 * set expanded.
		 */
		private List<LinearLayout> sonsView;//孩子们的视图
		private String value;//节点的值
		private   byte resType;  //资源类型



		public TextView getShowValue() {
			return showValue;
		}

		public void setShowValue(TextView showValue) {
			this.showValue = showValue;
		}

		public RelativeLayout getCheckbox() {
			return checkbox;
		}

		public void setCheckbox(RelativeLayout checkbox) {
			this.checkbox = checkbox;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public RelativeLayout getIcon() {
			return icon;
		}

		public void setIcon(RelativeLayout icon) {
			this.icon = icon;
		}

		public boolean isSelected() {
			return isSelected;
		}
		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}
		public int getLevel() {
			return level;
		}
		public void setLevel(int level) {
			this.level = level;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public ArrayList<HolderView> getChildren() {
			return children;
		}
		public void setChildren(ArrayList<HolderView> children) {
			this.children = children;
		}
		public boolean isHasChildren() {
			return isHasChildren;
		}
		public void setHasChildren(boolean isHasChildren) {
			this.isHasChildren = isHasChildren;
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

		public byte getResType() {
			return resType;
		}

		public void setResType(byte resType) {
			this.resType = resType;
		}
	}
}

/*
 * Attaches tap and long-press handling to a report cell view that belongs to a repeated row block.
 * Both paths read the cell id from the view, look up its RowBlock through the RowBlocksManager
 * singleton, and refuse blank rows with a tip dialog. A long press asks to delete the row's data
 * and then refreshes the latest history entry's input report. A tap resolves the row's link
 * parameters against the current report body and opens the linked input screen.
 */
package com.valtavan.mobile.rowinput;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.valtavan.mobile.report.HistoryModel;
import com.valtavan.mobile.report.InputReportViewManager;
import com.valtavan.mobile.v4.V4IntentParam;
import com.ixrotor.mobile.inputreport.engine.SpecialLinearLayout;
import com.ixrotor.mobile.inputreport.report.NormalInputReport;
import com.ixrotor.mobile.service.ReportProperty;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class EditAndDelEventHandler implements View.OnClickListener,View.OnLongClickListener{
	
	private static final String TAG = "EditAndDelEventHandler";
	
	private Context mContext;
	private View mCellView;
	
	/**
	 * Registers itself on the view when constructed, so creating the handler is enough to activate
	 * both listeners.
	 */
	public EditAndDelEventHandler(View view,Context con){
		mContext = con;
		mCellView = view;
		//设置view的监听
		mCellView.setOnClickListener(this);
		mCellView.setLongClickable(true);
		mCellView.setOnLongClickListener(this);
	}


	@Override
	public boolean onLongClick(View v) {
		final String cellid = searchCellidFromView();
		final RowBlock rowblock = RowBlocksManager.getInst().searchRowBlock(cellid, RowBlocksManager.getInst().getRowBlocks());
		// Returning false leaves a long press on a cell outside any row block unconsumed.
		if(rowblock == null)return false;
		if(rowblock.isInBlank()){
			blankRowBlockTip(0);
			return true;
		}
		new AlertDialog.Builder(mContext)
		.setTitle("操作提示")
		.setMessage("是否删除["+cellid+"]所在行的数据?")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The row block was captured when the press happened. The refresh runs after the
				// deletion so the report is redrawn without that row's data.
				GeeznRowInputUtil.delRowDataFromRowReportTxt(mContext, rowblock);
				HistoryModel latestHm = ReportProperty.getInstance().getLatestHm();
				//刷新当前父界面
				latestHm.getInputReportManager().linkRefresh();
				dialog.dismiss();
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.create()
		.show();
		// Once a dialog is shown, the long press is reported as handled.
		return true;
	}
	/**
	 * operation 0 selects the delete message, and any other value selects the edit message.
	 */
	private void blankRowBlockTip(int operation){
		String s = operation == 0?"已经是空白行，不能进行删除！":"已经是空白行，不能进行编辑！";
		new AlertDialog.Builder(mContext).setTitle("操作提示")
		.setMessage(s)
		.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
		
	}

	@Override
	public void onClick(View v) {
		HistoryModel hm = ReportProperty.getInstance().getLatestHm();
		JSONObject reportjo = hm.getReportJsonObj();
		// Some report JSON wraps its content in result. The body under rpt is where cell values
		// are looked up.
		if(reportjo.has("result")){
			reportjo = reportjo.optJSONObject("result");
		}
		JSONObject rpt = reportjo.optJSONObject("rpt");
		JSONObject bodyJson = rpt.optJSONObject("body");
		
		String cellid = searchCellidFromView();
		RowBlock rowblock = RowBlocksManager.getInst().searchRowBlock(cellid, RowBlocksManager.getInst().getRowBlocks());
		if(rowblock == null)return;
		if(rowblock.isInBlank()){
			blankRowBlockTip(1);
			return ;
		}
		CellLocation clclick = new CellLocation(cellid);
		JSONObject linkParams = rowblock.getLinkParam();
		JSONObject newLinkParams = new JSONObject();
		if(linkParams != null){
			Iterator iter = linkParams.keys();
			while(iter.hasNext()){
				String paramKey = iter.next().toString();
				String paramValue = linkParams.optString(paramKey);

				// A value starting with = names a cell. If that cell lies in a row block, its
				// column is combined with the clicked cell's row, so =C5 tapped from B8 reads C8.
				// Otherwise the named cell is read as it stands. Other values pass through
				// unchanged.
				if(paramValue != null && paramValue.startsWith("=")){
					String paramCellName = paramValue.substring(1);
					RowBlock paramBlock = RowBlocksManager.getInst().searchRowBlock(
							paramCellName, RowBlocksManager.getInst().getRowBlocks());
					if(paramBlock != null){
						CellLocation cl = new CellLocation(paramCellName);
						CellLocation clcurr = new CellLocation(cellid);
						//行号不同，列号相同
						CellLocation clResult = new CellLocation(clcurr.getRow(),cl.getCol());
						paramValue = GeeznRowInputUtil.searchValueFromReportJson(bodyJson,clResult.getName());
					}else{
						paramValue =  GeeznRowInputUtil.searchValueFromReportJson(bodyJson,paramCellName);
					}

				}

				try {
					newLinkParams.put(paramKey, paramValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		//额外参数
		JSONObject extern = new JSONObject();
		try {
			extern.put("rowBlokcsFlag", 0);
			// rowIndexInReport is the clicked cell's zero-based row, for example 7 for B8.
			extern.put("rowIndexInReport", clclick.getRow());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HistoryModel latestHm = ReportProperty.getInstance().getLatestHm();
		// Only V5 input reports navigate, and for other types the tap does nothing further. The
		// link info is parsed into the V4IntentParam singleton before the activity switch.
		if(ReportProperty.V5_REPORT_INPUT == latestHm.getReportType()){
			InputReportViewManager manager = latestHm.getInputReportManager();
			JSONObject info = GeeznRowInputUtil.buildLinkparam(mContext, rowblock.getLinkId(),rowblock.getLinkName(), newLinkParams,"link", extern);

			V4IntentParam.getInst().parseFromJson(info);

			manager.link2InputActivity(info);
		}
	}
	/*
	 * 根据cell来获得 cellid
	 */
	private String searchCellidFromView(){
		// Stays empty when the view is neither a NormalInputReport nor a SpecialLinearLayout. Both
		// of those carry the id in their cellJson.
		String cellid = "";
		if(mCellView instanceof NormalInputReport){
			NormalInputReport nir = (NormalInputReport)mCellView;
			cellid = nir.cellJson.optString("id");
		}else if(mCellView instanceof SpecialLinearLayout){
			SpecialLinearLayout sll = (SpecialLinearLayout)mCellView;
			cellid = sll.cellJson.optString("id");
		}
		return cellid;
	}
}

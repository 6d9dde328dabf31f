/*
 * Builds a filter panel for a report screen and hands the chosen conditions back to one of two
 * report managers. Either constructor stores a ReportViewManager or an InputReportViewManager and
 * builds the static frame: a title bar, a body and a bottom bar with reset and filter buttons.
 * drawQuery must run before any button is pressed or getQueryViewJson is called, because it
 * creates the reader and adapter that those paths use. On submit, the adapter turns the entered
 * values into a string, and reqServer passes it to whichever manager was supplied.
 * queryBodyMoveTop and queryBodyRestore shift the body by its top margin.
 */
package com.valtavan.mobile.report;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavan.mobile.util.IconFontUtil;
import com.ixrotor.mobile.service.ReportProperty;
import com.ixrotor.mobile.util.DipUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QueryViewHandler {
	/**
	 * Container for the list that drawQuery adds; its top margin is what queryBodyMoveTop changes.
	 */
	private LinearLayout query_body;
	private QueryListAdatper queryListAdatper;
	/**
	 * Holds the "dataSets" value from drawQuery with square brackets removed; it is passed along
	 * with every submit.
	 */
	private String dataSets;

	private Activity ctx;
	private int reportViewWidth;
	private int reportViewHeight;
	/**
	 * Only one of these two managers is set, by the constructor that was called, and reqServer
	 * routes by which one is non-null.
	 */
	private ReportViewManager reportViewManager = null;
	private InputReportViewManager inputReportViewManager = null;
	private RelativeLayout query_all;
	private RelativeLayout rl_all;

	/**
	 * Created fresh by each drawQuery call and used again when the conditions are serialized, so
	 * it stays paired with the current adapter.
	 */
	private QueryXmlReader generalLmlReader;

	public QueryViewHandler(InputReportViewManager irvm, Activity ctx,
			int reportViewWidth, int reportViewHeight) {
		inputReportViewManager = irvm;
		this.ctx = ctx;
		this.reportViewWidth = reportViewWidth;
		this.reportViewHeight = reportViewHeight;
		initUI();

	}

	public QueryViewHandler(ReportViewManager rvm, Activity ctx,
			int reportViewWidth, int reportViewHeight) {
		this.ctx = ctx;
		reportViewManager = rvm;
		this.reportViewWidth = reportViewWidth;
		this.reportViewHeight = reportViewHeight;
		initUI();
	}

	/**
	 * Panel width depends on the device. On a tablet or in portrait it fills the parent, and a
	 * back button is added that finishes the activity. Otherwise it takes a third of
	 * reportViewWidth and sits at the right edge; for example, 1200 gives 400.
	 */
	private void initUI() {
		rl_all = new RelativeLayout(ctx);
		RelativeLayout.LayoutParams rlLP = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rl_all.setLayoutParams(rlLP);
		rl_all.setBackgroundColor(0xff0000);
		query_all = new RelativeLayout(ctx);

		boolean istel = QueryStyleTool.getInstance().isTabletDevice(ctx);
		boolean portrait = QueryStyleTool.getInstance()
				.isScreenOriatationPortrait(ctx);

		RelativeLayout.LayoutParams qLP = null;
		if (istel || portrait) {
			qLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
		} else {
			qLP = new RelativeLayout.LayoutParams(reportViewWidth / 3,
					LayoutParams.MATCH_PARENT);
		}
		qLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		query_all.setLayoutParams(qLP);
		query_all.setBackgroundColor(Color.WHITE);
		LinearLayout query_title = new LinearLayout(ctx);
		query_title.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DipUtil.dip2px(ctx, 60f)));
		query_title.setOrientation(LinearLayout.HORIZONTAL);
		query_title.setBackgroundColor(0xff0a589a);
		// The ids 1 and 3 on the title and bottom bars are the anchors for query_body's BELOW and
		// ABOVE rules.
		query_title.setId(1);
		query_title.setGravity(Gravity.CENTER_VERTICAL);
		if (istel || portrait) {
			RelativeLayout backLayout=new RelativeLayout(ctx);
			backLayout.setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			backLayout.setPadding(DipUtil.dip2px(ctx, 8f), 0, DipUtil.dip2px(ctx, 8f), 0);
			IconFontUtil.getInstance().createVectorView(ctx, backLayout, 22, "gezico_m_fanhuinew", "#FFFFFF");
			backLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ctx.finish();
				}
			});
			query_title.addView(backLayout);
		}
		TextView title = new TextView(ctx);
		title.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		title.setText("查询过滤");
		title.setTextSize(18);
		title.setTextColor(0xfffafafa);
		title.setGravity(Gravity.CENTER_VERTICAL);
		query_title.addView(title);

		LinearLayout bottomView = new LinearLayout(ctx);
		RelativeLayout.LayoutParams bottomLp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DipUtil.dip2px(ctx, 60f));
		bottomLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomView.setLayoutParams(bottomLp);
		bottomView.setPadding(10, 10, 10, 10);
		bottomView.setId(3);
		bottomView.setGravity(Gravity.CENTER_VERTICAL);
		bottomView.setBackgroundColor(0xffececec);
		bottomView.setOrientation(LinearLayout.HORIZONTAL);

		RoundImageView resetView = new RoundImageView(ctx);
		LinearLayout.LayoutParams resetLp = new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 1);
		resetView.setLayoutParams(resetLp);
		resetView.setId(4);
		resetView.setText("重置");
		resetView.setTextColor(Color.WHITE);
		resetView.setBackgroundColor(0xfffa3836);
		resetView.setTextSize(18);
		resetView.setGravity(Gravity.CENTER);
		resetView.setOnClickListener(new resetOnClickListener());
		bottomView.addView(resetView);

		RoundImageView search_bt = new RoundImageView(ctx);
		LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 3);
		btnLp.leftMargin = 10;
		search_bt.setLayoutParams(btnLp);
		search_bt.setId(2);
		search_bt.setText("过滤");
		search_bt.setTextColor(Color.WHITE);
		search_bt.setBackgroundColor(0xff0a589a);
		search_bt.setTextSize(18);
		search_bt.setGravity(Gravity.CENTER);
		search_bt.setOnClickListener(new submitOnClickListener());
		bottomView.addView(search_bt);

		query_body = new LinearLayout(ctx);
		RelativeLayout.LayoutParams querylayLp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// query_body is added to query_all before the bars, but these rules still place it between
		// them.
		querylayLp.addRule(RelativeLayout.ABOVE, bottomView.getId());
		querylayLp.addRule(RelativeLayout.BELOW, query_title.getId());
		query_body.setLayoutParams(querylayLp);
		query_body.setOrientation(LinearLayout.VERTICAL);

		query_all.addView(query_body);

		query_all.addView(query_title);
		query_all.addView(bottomView);
		
		
		rl_all.addView(query_all);
	}

	/**
	 * The markup key depends on the manager: "result" for ReportViewManager and "queryString"
	 * otherwise. Each call appends another list to query_body without removing earlier children.
	 */
	public RelativeLayout drawQuery(JSONObject queryData) {
		String lmlData = null;
		if (reportViewManager != null) {
			lmlData = queryData.optString("result");
		} else {
			lmlData = queryData.optString("queryString");
		}

		if (queryData.optString("dataSets") != null) {
			// Strips brackets so that "[a,b]" is stored as "a,b".
			dataSets = queryData.optString("dataSets").replace("[", "")
					.replace("]", "");
		} else {
			dataSets = "";
		}
		List<QueryViewFilter> listmodle = new ArrayList<QueryViewFilter>();
		this.generalLmlReader = new QueryXmlReader();
		this.generalLmlReader.parseXml(lmlData, ctx, listmodle);
		LinearLayout query = new LinearLayout(ctx);
		query.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		query.setOrientation(LinearLayout.VERTICAL);
		TextView topView = new TextView(ctx);
		topView.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 2));
		query.addView(topView);

		CustomListView listView = new CustomListView(ctx);
		listView.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		queryListAdatper = new QueryListAdatper(listmodle, ctx, this);
		listView.setAdapter(queryListAdatper);
		query.addView(listView);

		query_body.addView(query);
		return rl_all;
	}

	/**
	 * Valid only after drawQuery has created both the adapter and the reader.
	 */
	public String getQueryViewJson() {
		return queryListAdatper.generateConditionValues(generalLmlReader);
	}

	class resetOnClickListener implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			queryListAdatper.resetViewValue();
		}
	}

	class submitOnClickListener implements OnClickListener {

		@Override
		public void onClick(View arg0) {

			// Hides the soft keyboard before submitting.
			InputMethodManager imm = (InputMethodManager) ctx
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
			}
			// The flag is cleared first, so the check after getQueryViewJson reflects only this
			// submit.
			queryListAdatper.required = false;
			String result = queryListAdatper.getQueryViewJson(
					generalLmlReader, dataSets);
			// In the demo network state, missing required fields do not block the request. A
			// notice is shown instead, and the query is still sent.
			if (queryListAdatper.required
					&& ReportProperty.getInstance().getNetState() != ReportProperty.NET_INNER_DEMO) {
				Toast.makeText(ctx, "带星号的不能为空", Toast.LENGTH_LONG).show();
			} else {
				if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_INNER_DEMO) {
					Toast.makeText(ctx, "Demo中输入条件只起演示作用，不会实际过滤数据",
							Toast.LENGTH_LONG).show();
				}
				reqServer(result);
			}
		}
	}

	private void reqServer(String result) {
		if (reportViewManager != null) {
			Log.d("queryViewHandler>>1111111111>>", result);
			reportViewManager.queryReport(result);
		} else {
			Log.d("queryViewHandler>>222222222>>", result);
			inputReportViewManager.queryReport(result);
		}
	}

	/**
	 * The list height is estimated as 70 dp per adapter row, not measured from the views.
	 */
	public void queryBodyMoveTop() {
		int deviceHeight = ReportProperty.getInstance().getDeviceHeight(ctx);
		int titleHeight = DipUtil.dip2px(ctx, 50f);
		int realContentHeight = DipUtil.dip2px(ctx,
				queryListAdatper.getCount() * 70);
		// shift the body up by however much the list exceeds the upper half of the screen
		int moveMargin = realContentHeight
				- ((deviceHeight / 2) - titleHeight);
		// Worked example: on a 1920-pixel-high screen, if dip2px gives 150 for the title and 2100
		// for ten rows, moveMargin is 2100 - (960 - 150) = 1290, so the top margin becomes -1290.
		// A non-positive result resets the margin to 0.
		if (moveMargin > 0) {
			changeQueryBodyMarginTop(-moveMargin);
		} else {
			changeQueryBodyMarginTop(0);
		}

	}

	public void queryBodyRestore() {
		changeQueryBodyMarginTop(0);
	}

	/**
	 * The layout params are reassigned only when the margin actually changes, which avoids
	 * needless relayout requests.
	 */
	private void changeQueryBodyMarginTop(int top) {
		LayoutParams lps = (LayoutParams) query_body.getLayoutParams();
		if (lps.topMargin != top) {
			lps.topMargin = top;
			query_body.setLayoutParams(lps);
		}
	}
}

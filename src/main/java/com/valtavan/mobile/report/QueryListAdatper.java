/*
 * Builds the rows of a report query form from a list of QueryViewFilter definitions, then reads
 * the entered values back to make the filter JSON sent to the server. getView creates one row per
 * filter through initShowView and appends its views to queryList. Entry 0 of each queryList entry
 * is the filter and entry 1 is its input control. getQueryViewJson, generateConditionValues and
 * resetViewValue walk queryList, so they only see rows that have been built. Any missing required
 * value sets the public required flag, which callers should check after building the JSON. The two
 * inner listeners fill in a row's display text and its real-value tag.
 */
package com.valtavan.mobile.report;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtavan.mobile.util.IconFontUtil;
import com.ixrotor.mobile.util.Base64Util;
import com.ixrotor.mobile.util.DipUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryListAdatper extends BaseAdapter {

	private static final String TAG = "QueryListAdapter";
	private Context ctx;
	/**
	 * Filter definitions in display order; getCount and generateConditionValues index this list by
	 * position.
	 */
	private List<QueryViewFilter> listmodle;
	/**
	 * One entry per built row, in the order getView created the rows: [filter, input control].
	 * generateConditionValues reads entry i for filter i, so it relies on every row having been
	 * built in list order.
	 */
	private List<List<View>> queryList = new ArrayList<List<View>>();
	private QueryViewHandler queryviewHandler;
	/**
	 * Set to true when a filter with getRequired()==1 has no value; nothing in this class sets it
	 * back to false.
	 */
	public boolean required = false;

	public QueryListAdatper(List<QueryViewFilter> listmodle, Context context,
			QueryViewHandler queryviewHandler) {
		super();
		this.listmodle = listmodle;
		this.ctx = context;
		this.queryviewHandler = queryviewHandler;
	}

	/**
	 * 生成上传服务器过滤值json
	 */
	public String getQueryViewJson(QueryXmlReader generalLmlReader,
			String dataSet) {
		StringBuffer result = new StringBuffer("{\"args\":\"");
		Set<String> fTypeList = generalLmlReader.getfTypeList();
		if (fTypeList.contains("args")) {
			result.append(getArgData());
		}
		result.append("\",\"macros\":[");
		if (fTypeList.contains("macro")) {
			result.append(organQuery("macro", generalLmlReader));
		}
		result.append("],\"sql\":[");
		String sqlData = "";
		if (fTypeList.contains("sql")) {
			sqlData = organQuery("sql", generalLmlReader);
		}

		// Strips the quotes from each listed name, then adds "1=1" for every name that has no
		// generated sql filter, so the server still receives an entry for that dataset.
		if (!"".equals(dataSet)) {// 添加其它未在当前报表生成过滤条件的内置或者过程的name
			String[] dataSets = dataSet.split(",");
			Set<String> sDataSetList = generalLmlReader.getSdataSetList();
			if (sDataSetList.size() > 0) {
				for (int i = 0; i < dataSets.length; i++) {
					String dsName = dataSets[i].replaceAll("\"", "");
					if (!sDataSetList.contains(dsName)) {
						// The comma separator is only needed when sqlData already holds an entry
						// from organQuery or an earlier loop pass.
						if ("".equals(sqlData)) {
							sqlData += "{\"dsName\":\"" + dsName
									+ "\",\"value\":\"1=1\"}";
						} else {
							sqlData += ",{\"dsName\":\"" + dsName
									+ "\",\"value\":\"1=1\"}";
						}
					}
				}
			} else {
				for (int i = 0; i < dataSets.length; i++) {
					String dsName = dataSets[i].replaceAll("\"", "");
					if ("".equals(sqlData)) {
						sqlData += "{\"dsName\":\"" + dsName
								+ "\",\"value\":\"1=1\"}";
					} else {
						sqlData += ",{\"dsName\":\"" + dsName
								+ "\",\"value\":\"1=1\"}";
					}
				}
			}
		}
		result.append(sqlData);
		result.append("]}");

		return result.toString();
	}

	/**
	 * 拼接过滤json数据中 "macros":[] "sql":[],其中的过滤名和value属性
	 */
	private String organQuery(String filterType, QueryXmlReader generalLmlReader) {
		String macrStr = "";
		if ("macro".equals(filterType)) {// macros
			Iterator<String> mDataSet = generalLmlReader.getMdataSetList()
					.iterator();
			while (mDataSet.hasNext()) {
				String dataName = mDataSet.next();
				String[] Mdset = dataName.split("\\.");
				macrStr += "{\"name\":\"" + Mdset[1] + "\",\"value\":\"";// .{name:XXX,value:XXXX}
				macrStr += cyclControl(filterType, dataName, generalLmlReader);// .value属性值
			}
		} else if ("sql".equals(filterType)) {// sql
			Iterator<String> sDataSet = generalLmlReader.getSdataSetList()
					.iterator();
			while (sDataSet.hasNext()) {
				String dataName = sDataSet.next();
				macrStr += "{\"dsName\":\"" + dataName + "\",\"value\":\"";// .{name:XXX,value:XXXX}
				macrStr += cyclControl(filterType, dataName, generalLmlReader);// .value属性值
			}
		}
		return macrStr.substring(0, macrStr.length() - 1);
	}

	/**
	 * 生成过滤值json
	 */
	private String cyclControl(String fType, String dataSet,
			QueryXmlReader generalLmlReader) {
		String result = "";
		for (int i = 0; i < queryList.size(); i++) {
			List<View> itemList = queryList.get(i);
			QueryViewFilter queryViewFilter = (QueryViewFilter) itemList.get(0);
			String dataSetName = queryViewFilter.getDatasetName();
			String filterType = queryViewFilter.getFilterType();

			if (!dataSetName.equals(dataSet) || !filterType.equals(fType)) {
				continue;
			}
			int leftBrace = queryViewFilter.getLeftBrace();
			for (int k = 0; k < leftBrace; k++) {
				result += "(";
			}

			String name = queryViewFilter.getName();
			int compare = queryViewFilter.getCompare();
			String fieldsValueStr = "";

			String[] value12 = this.getValue1AndValue2(queryViewFilter,
					compare, itemList, generalLmlReader);
			// A null means a required value is empty; getValue1AndValue2 has already set the flag.
			if (value12 == null)
				return "";
			fieldsValueStr = generalLmlReader.getCompareValue(name, compare,
					value12[0], value12[1]);

			// Similar fields reuse the same operator and values, so one entry can match several
			// columns. For example, similarFields "b,c" turns condition X into "(X or Xb or Xc )".
			// This is skipped when the value is empty or the condition is the neutral "1=1".
			if (!"".equals(value12[0])) {
				String similarFields = queryViewFilter.getSimilarFields();
				if (!"".equals(similarFields) && !"1=1".equals(fieldsValueStr)) {
					fieldsValueStr = "(" + fieldsValueStr;

					String[] simFileds = similarFields.split(",");
					for (int j = 0; j < simFileds.length; j++) {
						fieldsValueStr += (" or " + generalLmlReader
								.getCompareValue(simFileds[j], compare,
										value12[0], value12[1]));
					}
					fieldsValueStr += " )";
				}
			}
			result += fieldsValueStr;

			int rightBrace = queryViewFilter.getRightBrace();
			for (int k = 0; k < rightBrace; k++) {
				result += ")";
			}
			int logic = queryViewFilter.getLogic();
			if (logic == 0)
				result += " and ";
			else
				result += " or ";
		}
		// Only one trailing connector is removed, the one added after the last matching filter; if
		// nothing matched, result stays "".
		if (result.endsWith("and ")) {
			result = result.substring(0, result.lastIndexOf(" and "));
		} else if (result.endsWith("or ")) {
			result = result.substring(0, result.lastIndexOf(" or "));
		}

		result += "\"},";
		return result;
	}

	/**
	 * 
	 * @return String[0]=value1 ; String[1]=value2, or null when a required
	 *         value is missing
	 */
	private String[] getValue1AndValue2(QueryViewFilter queryViewFilter,
			int compare, List<View> itemList, QueryXmlReader generalLmlReader) {
		queryViewFilter.getRealValue();
		String type = queryViewFilter.getType();
		String value1;
		String value2;
		if ("bool".equals(type)) {// bool
			NewQueryBoolean switchView = (NewQueryBoolean) itemList.get(1);
			value1 = switchView.getVal();
			value2 = value1;
		} else if ("input".equals(type)
				&& (compare < 11 || compare > 14)) {// input
			EditText inputView = (EditText) itemList.get(1);
			value1 = inputView.getText().toString();
			value2 = value1;
		} else {// xuanze type
			TextView showView = (TextView) itemList.get(1);
			// A row with no tag makes getTag().toString() throw, and a range tag without a second
			// part makes values[1] throw. Both cases are caught and treated as an empty value.
			try {
				value1 = showView.getTag().toString();
				value2 = value1;
				// A tag of exactly "-_-" means neither end was chosen, so it is not split; both
				// values stay "-_-". Example: "10-_-20" becomes value1 "10" and value2 "20".
				if (11 <= compare && compare <= 14 && !"-_-".equals(value1)) {// between
					String[] values = value1.split("-_-");
					value1 = values[0];
					value2 = values[1];
				}
			} catch (Exception e) {
				value2 = "";
				value1 = value2;
			}
		}
		if (!"".equals(value1)) { // 值非空进行转换
			value1 = generalLmlReader
					.processValue(queryViewFilter.getDataType(), compare,
							getRealVal(queryViewFilter, value1));
		} else {
			if (queryViewFilter.getRequired() == 1) {
				required = true;
				return null;
			}
		}

		if (!"".equals(value2)) {
			value2 = generalLmlReader
					.processValue(queryViewFilter.getDataType(), compare,
							getRealVal(queryViewFilter, value2));

		} else {
			if (queryViewFilter.getRequired() == 1) {
				required = true;
				return null;
			}
		}
		return new String[] { value1, value2 };
	}

	/**
	 * 处理类型为列表与树的过滤器值转化
	 */
	private String getRealVal(QueryViewFilter queryViewFilter, String value) {
		String type = queryViewFilter.getType();
		if ("dropds".equals(type) || "list".equals(type)) {
			String data = "";
			if ("dropds".equals(type)) {
				data = queryViewFilter.getData();
			} else if ("list".equals(type)) {
				data = queryViewFilter.getEditConfig();
			}
			try {
				JSONArray items = new JSONObject(new String(
						Base64Util.decode(data))).getJSONArray("items");

				// Multi-select values are matched item by item, so the result follows items order,
				// not selection order. Example: "B,A" against items A→1, B→2 gives "1,2". If no
				// part matches, the original text is returned.
				if (value.contains(",")) {// 多值（列表）
					String realVal = "";
					String[] values = value.split(",");
					for (int i = 0; i < items.length(); i++) {
						JSONObject obj = items.getJSONObject(i);
						String disp = obj.getString("disp");
						for (int j = 0; j < values.length; j++) {
							if (values[j].equals(disp)) {
								realVal += (obj.getString("value") + ",");
							}
						}
					}
					if (!"".equals(realVal))
						return realVal.substring(0, realVal.length() - 1);
					else
						return value;
				} else {// 单值（下拉）
					for (int i = 0; i < items.length(); i++) {
						JSONObject obj = items.getJSONObject(i);
						String disp = obj.getString("disp");
						if (value.equals(disp)) {
							return obj.getString("value");
						}
					}
				}

			} catch (JSONException e) {
			}
		} else if ("tree".equals(type)) {
			return queryViewFilter.getRealValue();
		}
		return value;
	}

	/**
	 * 拼接ARgs的json字串
	 */
	private Object getArgData() {
		String argRes = "";
		for (int i = 0; i < queryList.size(); i++) {
			List<View> itemList = queryList.get(i);
			QueryViewFilter viewFilter = (QueryViewFilter) itemList.get(0);
			if (!"args".equals(viewFilter.getFilterType())) {
				continue;
			}

			String text = viewFilter.getRealValue();
			String type = viewFilter.getType();
			if ("bool".equals(type)) {
				NewQueryBoolean switchView = (NewQueryBoolean) itemList
						.get(1);
				text = switchView.getVal();
			} else if ("input".equals(type)) {
				EditText inputView = (EditText) itemList.get(1);
				text = inputView.getText().toString();
			} else {
				TextView tempView = (TextView) itemList.get(1);
				try {
					// The chooser's tag holds the real value; a row without a tag falls back to
					// its visible text.
					text = tempView.getTag().toString();
				} catch (Exception e) {
					text = tempView.getText().toString();
				}

			}

			if (text != null && !"".equals(text)) {
				String realvalue = getRealVal(viewFilter, text);
				if (realvalue != null && !"".equals(realvalue))
					text = realvalue;
			}
			if ("".equals(text) && viewFilter.getRequired() == 1) {
				required = true;
				return "";
			}
			// Backslashes are escaped before quotes, so the backslash added in front of each quote
			// is not doubled; a"b becomes a\"b inside the JSON string.
			if (text != null)
				text = text.replace("\\", "\\\\").replace("\"", "\\\"");
			argRes += (viewFilter.getName() + "=" + text + ";");
		}
		// Drops the trailing ';' after the last pair.
		return argRes.substring(0, argRes.length() - 1);
	}

	@Override
	public int getCount() {
		return listmodle.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than a filter; rows are looked up through listmodle
		// and queryList instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 创建View方法
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 如果view==null，则加载listview的节点布局
		if (convertView == null) {
			LinearLayout layout = initShowView(listmodle.get(position));
			((ViewGroup) layout)
					.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			convertView = layout;
		}

		return convertView;
	}

	/**
	 * 初始化style
	 */
	private LinearLayout initShowView(QueryViewFilter queryView) {
		List<View> itemViews = new ArrayList<View>();
		queryList.add(itemViews);
		itemViews.add(queryView);

		LinearLayout item = new LinearLayout(ctx);
		item.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		item.setOrientation(LinearLayout.VERTICAL);

		LinearLayout chidView = new LinearLayout(ctx);
		chidView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		chidView.setBackgroundColor(0xfff0f0f0);
		chidView.setOrientation(LinearLayout.HORIZONTAL);
		chidView.setGravity(Gravity.CENTER);
		chidView.setPadding(10, 10, 10, 10);
		item.addView(chidView);

		LinearLayout labeLayout = new LinearLayout(ctx);
		LinearLayout.LayoutParams labeLP = new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 4);
		labeLayout.setLayoutParams(labeLP);
		labeLayout.setGravity(Gravity.CENTER_VERTICAL);
		chidView.addView(labeLayout);

		if (queryView.getRequired() == 1) {
			TextView reqText = new TextView(ctx);
			reqText.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			reqText.setText("*");
			reqText.setGravity(Gravity.CENTER_VERTICAL);
			reqText.setTextColor(0xffff0000);
			labeLayout.addView(reqText);
		}

		TextView textView = new TextView(ctx);
		textView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		textView.setTextColor(0xff2a2a2a);
		textView.setTextSize(18);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setSingleLine(true);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setText(queryView.getTitle());
		labeLayout.addView(textView);

		int compare = queryView.getCompare();

		TextView symbol = new TextView(ctx);
		LinearLayout.LayoutParams syLp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		syLp.rightMargin = 5;
		syLp.leftMargin = 10;
		symbol.setLayoutParams(syLp);
		symbol.setTextColor(0xff2a2a2a);
		symbol.setTextSize(18);
		String compareStr = getSingleSymbol(compare);
		// Operator 1 and the range operators 11–14 have no single symbol. An invisible "=" keeps
		// the same width so the input columns line up across rows.
		if ("".equals(compareStr)) {
			symbol.setText("=");
			symbol.setVisibility(View.INVISIBLE);
		} else {
			symbol.setText(compareStr);
		}
		symbol.setGravity(Gravity.CENTER);
		chidView.addView(symbol);

		LinearLayout layout = new LinearLayout(ctx);
		layout.setLayoutParams(new LinearLayout.LayoutParams(0,
				DipUtil.dip2px(ctx, 50), 7));
		layout.setOrientation(LinearLayout.HORIZONTAL);
		final String typeName = queryView.getType();
		if ("bool".equals(typeName)) {// boolean
			layout.setGravity(Gravity.CENTER_VERTICAL);

			NewQueryBoolean queryBoolean = new NewQueryBoolean(ctx);
			RelativeLayout.LayoutParams boLP = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			boLP.addRule(RelativeLayout.CENTER_IN_PARENT);
			queryBoolean.setLayoutParams(boLP);

			queryBoolean.setShowVal(queryView.getValue(),
					new String(Base64Util.decode(queryView.getEditConfig())));

			itemViews.add(queryBoolean);
			layout.addView(queryBoolean);
		} else if ("input".equals(typeName)
				&& (queryView.getCompare() < 11 || queryView.getCompare() > 14)) {// input
			EditText text = new EditText(ctx);
			text.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			text.setHint("请输入");
			text.setText(queryView.getValue());
			text.setSingleLine(true);
			if (queryView.getCondition() == 3)
				text.setEnabled(false);
			text.setTextSize(18);
			if (queryView.getDataType() == 1) {
				text.setInputType(InputType.TYPE_CLASS_PHONE);
			} else {
				text.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			itemViews.add(text);
			layout.addView(text);

		} else {// choose
			TextView showView = new TextView(ctx);
			showView.setLayoutParams(new LinearLayout.LayoutParams(0,
					LayoutParams.MATCH_PARENT, 1));
			showView.setTextColor(0xff0261a6);
			showView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			showView.setLines(1);
			showView.setId(10);
			showView.setTextSize(18);
			// Text holds what the user sees, and the tag holds the real value that
			// getValue1AndValue2 reads. A stored value of exactly "-_-" (an empty range) leaves
			// the tag unset.
			if (!"-_-".equals(queryView.getValue())) {
				showView.setTag(queryView.getRealValue());
				if (queryView.getValue().contains("-_-")
						&& queryView.getCompare() >= 11
						&& queryView.getCompare() <= 14) {
					// Range values are shown as "low-high" while the tag keeps the "-_-" separator
					// used to split them.
					showView.setText(queryView.getValue().replace("-_-", "-"));
					showView.setTag(queryView.getRealValue());
				} else
					showView.setText(queryView.getValue());
			}

			layout.addView(showView);
			itemViews.add(showView);

			RelativeLayout editLayout = new RelativeLayout(ctx);
			editLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			editLayout.setGravity(Gravity.CENTER);
			layout.addView(editLayout);

			// The whole row, not just the icon, opens the editor; condition 3 rows get no
			// listener.
			if (queryView.getCondition() != 3)
				chidView.setOnClickListener(new editBtOnClickListener(
						queryView, showView, item, editLayout));

			IconFontUtil.getInstance().createVectorView(ctx, editLayout, 20,
					"gezico_m_houyiye", "");
		}

		chidView.addView(layout);

		TextView line = new TextView(ctx);
		line.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 5));
		item.addView(line);

		if (queryView.getCondition() == 2) {
			item.setVisibility(View.GONE);
		}

		return item;
	}

	/**
	 * Maps an operator code to its label. Codes 1, 11–14 and any unlisted code give "", which
	 * hides the label in initShowView. Range operators are labelled by getBetweenSymbol inside the
	 * expanded editor instead.
	 */
	String getSingleSymbol(int compare) {
		String result = "";
		switch (compare) {
		case 1:
			result = "";
			break;
		case 2:
			result = "≠";
			break;
		case 3:
			result = ">";
			break;
		case 4:
			result = "≥";
			break;
		case 5:
			result = "<";
			break;
		case 6:
			result = "≤";
			break;
		case 7:
			result = "Nu";
			break;
		case 8:
			result = "!Nu";
			break;
		case 9:
			result = "∈";
			break;
		case 10:
			result = "!∈";
			break;
		case 15:
			result = "in";
			break;
		case 16:
			result = "!In";
			break;
		}
		return result;
	}

	/**
	 * Suffix shown next to the two range fields for codes 11–14; any other code gives "".
	 */
	private String getBetweenSymbol(int compare) {// （）范围加后缀
		String result = "";
		switch (compare) {
		case 11:
			result = "之间";
			break;
		case 12:
			result = "之间(含)";
			break;
		case 13:
			result = "之外";
			break;
		case 14:
			result = "之外(含)";
			break;
		}

		return result;
	}

	/**
	 * 重置查询页面字段
	 */
	public void resetViewValue() {
		for (int i = 0; i < queryList.size(); i++) {
			List<View> itemList = queryList.get(i);
			QueryViewFilter queryView = (QueryViewFilter) itemList.get(0);
			queryView.setValue("");
			String type = queryView.getType();
			if ("bool".equals(type)) {// bool switches keep their state
			} else if ("input".equals(type)
					&& (queryView.getCompare() < 11 || queryView.getCompare() > 14)) {// input
				EditText inputView = (EditText) itemList.get(1);
				inputView.setText("");
			} else {
				TextView tempView = (TextView) itemList.get(1);
				tempView.setText("");
				tempView.setTag("");
			}
		}

	}

	/**
	 * 过滤显示值处理
	 */
	public String generateConditionValues(QueryXmlReader generalLmlReader) {
		StringBuffer sb = new StringBuffer();
		JSONObject jo;
		int i = 0;
		Iterator<QueryViewFilter> iter = listmodle.iterator();
		while (iter.hasNext()) {
			QueryViewFilter qf = iter.next();
			jo = new JSONObject();
			String[] value12 = this.getValue1AndValue2(qf, qf.getCompare(),
					queryList.get(i), generalLmlReader);
			if (value12 == null)
				value12 = new String[] { "", "" };
			Log.d(TAG, value12[0] + "==");
			try {
				String value = value12[0];
				if (value != null && !"".equals(value)) {
					value = value.replaceAll("'", "");
				}
				jo.put("name", qf.getName()).put("title", qf.getTitle())
						.put("compare", qf.getCompare())
						.put("dataType", qf.getDataType())
						.put("editorArg", value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sb.append(jo.toString()).append(",");
			i++;
		}
		String str = sb.toString();
		if (str != null && !"".equals(str)) {
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}

	/**
	 * Handles a tap on one option button of an inline list editor, then writes the chosen display
	 * text and real values to the row's showView. The multi flag comes from the list JSON: 0
	 * allows one choice, any other value allows several.
	 */
	class optionOnClickListener implements View.OnClickListener {

		private int multi;
		private AutoLineFeedLayout autoBreakLin;
		private TextView showView;

		public optionOnClickListener(int multi,
				AutoLineFeedLayout autoBreakLin, TextView showView,
				QueryViewFilter queryView) {
			this.multi = multi;
			this.autoBreakLin = autoBreakLin;
			this.showView = showView;
		}

		@Override
		public void onClick(View arg0) {
			String showVal = "";
			String realVal = "";
			QueryOptionsView tempView = (QueryOptionsView) arg0;
			int childCount = autoBreakLin.getChildCount();

			// Resets the colours of the first checked option and unchecks it unless it is the one
			// tapped. Tapping the selected option again then unchecks it and leaves both values
			// empty, which clears the row.
			if (multi == 0) { // 单选
				for (int j = 0; j < childCount; j++) {
					QueryOptionsView optionView = (QueryOptionsView) autoBreakLin
							.getChildAt(j);
					if (optionView.ischeckd()) {
						optionView.setBackgroundColor(0xffffffff);
						optionView.setTextColor(0xff2A2A2A);
						if (tempView != optionView)
							optionView.setCheckd(false);
						break;
					}
				}
				if (tempView.ischeckd()) {
					tempView.setCheckd(false);
				} else {
					tempView.setBackgroundColor(0xff008ed7);
					tempView.setCheckd(true);
					tempView.setTextColor(0xffffffff);
					showVal = tempView.getText().toString();
					realVal = tempView.getTag().toString();
				}

			} else { // 多选
				// White background first, so an option being unchecked loses its selected look.
				// The loop then restores the nine-patch on every option still checked and collects
				// values in child order. Example: options A(1) and C(3) checked give text "A,C"
				// and tag "1,3".
				tempView.setBackgroundColor(0xffffffff);
				if (tempView.ischeckd()) {
					tempView.setCheckd(false);
				} else {
					tempView.setCheckd(true);
				}

				for (int j = 0; j < childCount; j++) {
					QueryOptionsView optionView = (QueryOptionsView) autoBreakLin
							.getChildAt(j);
					if (optionView.ischeckd()) {
						showVal += (optionView.getText().toString() + ",");
						realVal += (optionView.getTag().toString() + ",");
						optionView
								.setBackgroundDrawable(QueryStyleTool
										.getInstance()
										.draw9patch(
												ctx,
												"otherImage/gezquery_option_more.9.png"));
						optionView.setPadding(15, 15, 15, 15);
					}
				}
				if (showVal.lastIndexOf(",") != -1) {
					showVal = showVal.substring(0, showVal.length() - 1);
				}
				if (realVal.lastIndexOf(",") != -1) {
					realVal = realVal.substring(0, realVal.length() - 1);
				}
			}
			showView.setText(showVal);
			showView.setTag(realVal);
		}

	}

	/**
	 * Opens the editor for a chooser row. Large or asynchronous lists, trees and calendars
	 * (outside range mode) open separate pickers. Other rows toggle an inline panel below the row.
	 * The panel is stored on the filter through setChildView so the next tap can remove it, and
	 * isShow records whether it is open.
	 */
	class editBtOnClickListener implements View.OnClickListener {
		private LinearLayout item;
		private TextView showView;
		private QueryViewFilter queryView;
		private RelativeLayout fuhaoLayout;

		public editBtOnClickListener(QueryViewFilter queryView,
				TextView showView, LinearLayout item,
				RelativeLayout editLayout) {
			this.queryView = queryView;
			this.showView = showView;
			this.item = item;
			this.fuhaoLayout = editLayout;
		}

		/**
		 * True only for non-range dropdowns whose decoded edit config has a "contextName" key.
		 * Their items are loaded by NewQueryStyleList instead of being read from the filter's
		 * data. Any decoding or parsing failure counts as false.
		 */
		private boolean isAsynDropDsData(String type) {
			if ("dropds".equals(type)
					&& (queryView.getCompare() < 11 || queryView.getCompare() > 14)) {
				String editConfig = queryView.getEditConfig();
				if (editConfig != null && !"".equals(editConfig)) {
					try {
						String editConfigSrc = new String(
								Base64Util.decode(editConfig));
						if (new JSONObject(editConfigSrc)
								.has("contextName")) {
							return true;
						}
					} catch (Exception e) {
					}
				}
			}
			return false;
		}

		@Override
		public void onClick(View arg0) {
			final String type = queryView.getType();
			Log.d("querylistadapter", "query style:" + type);
			if (isAsynDropDsData(type)) {
				Log.d("query style=dropds:>", "use asyn data");
				new NewQueryStyleList(ctx, showView, queryView,
						queryviewHandler);
				return;
			}
			List<String> arrList = new ArrayList<String>();
			if ("dropds".equals(type) || "list".equals(type)) {
				String data = "";
				if ("dropds".equals(type)) {
					data = new String(Base64Util.decode(queryView.getData()));
				} else if ("list".equals(type)) {
					data = new String(Base64Util.decode(queryView
							.getEditConfig()));
				}

				if (data != null && !"".equals(data)) {
					try {
						JSONObject jsonObject = new JSONObject(data);
						JSONArray itemsArr = jsonObject.getJSONArray("items");

						// Collects each distinct item entry as text, only to count them for the
						// choice below.
						for (int i = 0; i < itemsArr.length(); i++) {
							if (!arrList.contains(itemsArr.getString(i)))
								arrList.add(itemsArr.getString(i));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			// More than 8 distinct items are shown in the list picker rather than as inline
			// buttons; 8 or fewer fall through to the inline panel.
			if (arrList != null && arrList.size() > 8
					&& (queryView.getCompare() < 11 || queryView.getCompare() > 14)) {
				new NewQueryStyleList(ctx, showView, queryView,
						queryviewHandler);

			} else if ("tree".equals(type)
					&& (queryView.getCompare() < 11 || queryView.getCompare() > 14)) {
				new NewQueryStyleMoreTree(ctx, showView, queryView);

			} else if ("calendar".equals(type)
					&& (queryView.getCompare() < 11 || queryView.getCompare() > 14)) {
				new NewQueryStyleCalendar(ctx, showView, queryView,
						queryviewHandler);
			} else if (!queryView.isShow()) {
				IconFontUtil.getInstance().changeVectorView(ctx,
						fuhaoLayout, "gezico_m_jiankuohaoxiangxia", "#727272");
				LinearLayout onchildLayout = new LinearLayout(ctx);
				onchildLayout.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				onchildLayout.setOrientation(LinearLayout.VERTICAL);
				item.addView(onchildLayout);

				LinearLayout lineView = new LinearLayout(ctx);
				lineView.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				lineView.setOrientation(LinearLayout.HORIZONTAL);
				lineView.setGravity(Gravity.CENTER);
				onchildLayout.addView(lineView);

				// 区间风格(2个条件)
				if (queryView.getCompare() >= 11 && queryView.getCompare() <= 14) {
					lineView.setPadding(10, 10, 10, 10);

					String oneVal = "";
					String twoVal = "";
					if (!"-_-".equals(queryView.getValue())) {
						String[] values = queryView.getValue().split("-_-");
						oneVal = values[0];
						if (values.length > 1)
							twoVal = values[1];
					}
					if ("input".equals(type)) {// input
						final EditText oneEditText = new EditText(ctx);
						oneEditText.setLayoutParams(new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT, 1));
						oneEditText.setHint("请输入");
						oneEditText.setSingleLine(true);
						oneEditText.setTextSize(16);
						oneEditText.setText(oneVal);
						oneEditText.setTextColor(0xff2c2c2c);
						if (queryView.getDataType() == 1) {
							oneEditText.setInputType(InputType.TYPE_CLASS_PHONE);
						} else {
							oneEditText.setInputType(InputType.TYPE_CLASS_TEXT);
						}
						lineView.addView(oneEditText);

						TextView oneSpView = new TextView(ctx);
						oneSpView.setLayoutParams(new LayoutParams(10,
								LayoutParams.WRAP_CONTENT));
						lineView.addView(oneSpView);

						final EditText twoEditText = new EditText(ctx);
						twoEditText.setLayoutParams(new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT, 1));
						twoEditText.setHint("请输入");
						twoEditText.setTextSize(16);
						twoEditText.setText(twoVal);
						twoEditText.setSingleLine(true);
						twoEditText.setTextColor(0xff2c2c2c);
						if (queryView.getDataType() == 1) {
							twoEditText.setInputType(InputType.TYPE_CLASS_PHONE);
						} else {
							twoEditText.setInputType(InputType.TYPE_CLASS_TEXT);
						}
						lineView.addView(twoEditText);

						TextView compareView = new TextView(ctx);
						compareView.setLayoutParams(new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT));
						compareView.setHint(getBetweenSymbol(queryView
								.getCompare()));
						compareView.setTextColor(0xff010101);
						compareView.setPadding(10, 0, 10, 0);
						compareView.setTextSize(16);
						lineView.addView(compareView);

						oneEditText.addTextChangedListener(new TextWatcher() {

							public void onTextChanged(CharSequence s,
									int start, int before, int count) {
							}

							public void beforeTextChanged(CharSequence s,
									int start, int count, int after) {
							}

							// Both watchers rebuild the row value from both fields. The row is
							// filled only when both ends are non-empty; otherwise text and tag are
							// cleared, so getValue1AndValue2 sees no value.
							public void afterTextChanged(Editable s) {
								String oneVal = oneEditText.getText()
										.toString();
								String twoVal = twoEditText.getText()
										.toString();
								if (!"".equals(oneVal) && !"".equals(twoVal)) {
									showView.setText(oneVal + "-" + twoVal);
									showView.setTag(oneVal + "-_-" + twoVal);
								} else {
									showView.setText("");
									showView.setTag("");
								}
							}
						});
						twoEditText.addTextChangedListener(new TextWatcher() {

							public void onTextChanged(CharSequence s,
									int start, int before, int count) {
							}

							public void beforeTextChanged(CharSequence s,
									int start, int count, int after) {
							}

							public void afterTextChanged(Editable s) {
								String oneVal = oneEditText.getText()
										.toString();
								String twoVal = twoEditText.getText()
										.toString();
								if (!"".equals(oneVal) && !"".equals(twoVal)) {
									showView.setText(oneVal + "-" + twoVal);
									showView.setTag(oneVal + "-_-" + twoVal);
								} else {
									showView.setText("");
									showView.setTag("");
								}
							}
						});
					} else {// choose
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT, 1);
						lp.setMargins(5, 5, 5, 5);
						final QueryOptionsView oneEditText = new QueryOptionsView(
								ctx);
						oneEditText.setLayoutParams(lp);
						oneEditText.setHint("请输入");
						oneEditText.setText(oneVal);
						oneEditText.setSingleLine(true);
						oneEditText.setPadding(15, 15, 15, 15);
						oneEditText.setTextSize(16);
						oneEditText.setTextColor(0xff2c2c2c);
						lineView.addView(oneEditText);

						TextView oneSpView = new TextView(ctx);
						oneSpView.setLayoutParams(new LayoutParams(10,
								LayoutParams.WRAP_CONTENT));
						lineView.addView(oneSpView);

						final QueryOptionsView twoEditText = new QueryOptionsView(
								ctx);
						twoEditText.setLayoutParams(lp);
						twoEditText.setHint("请输入");
						twoEditText.setText(twoVal);
						twoEditText.setPadding(15, 15, 15, 15);
						twoEditText.setTextSize(16);
						twoEditText.setSingleLine(true);
						twoEditText.setTextColor(0xff2c2c2c);
						lineView.addView(twoEditText);

						TextView compareView = new TextView(ctx);
						compareView.setLayoutParams(new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT));
						compareView.setHint(getBetweenSymbol(queryView
								.getCompare()));
						compareView.setTextColor(0xff010101);
						compareView.setPadding(10, 0, 10, 0);
						compareView.setTextSize(16);
						lineView.addView(compareView);

						// Each end opens the picker matching the filter type, and that end becomes
						// the picker's target view, so the picker sets that end's text.
						oneEditText.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								TextView tempView = (QueryOptionsView) arg0;
								if ("dropds".equals(type)
										|| "list".equals(type)) {
									new NewQueryStyleList(ctx, tempView,
											queryView, queryviewHandler);
								} else if ("tree".equals(type)) {
									new NewQueryStyleMoreTree(ctx, tempView,
											queryView);
								} else if ("calendar".equals(type)) {
									new NewQueryStyleCalendar(ctx, tempView,
											queryView, queryviewHandler);
								}
							}
						});

						twoEditText.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								TextView tempView = (QueryOptionsView) arg0;
								if ("dropds".equals(type)
										|| "list".equals(type)) {
									new NewQueryStyleList(ctx, tempView,
											queryView, queryviewHandler);
								} else if ("tree".equals(type)) {
									new NewQueryStyleMoreTree(ctx, tempView,
											queryView);
								} else if ("calendar".equals(type)) {
									new NewQueryStyleCalendar(ctx, tempView,
											queryView, queryviewHandler);
								}
							}
						});

						oneEditText.addTextChangedListener(new TextWatcher() {

							public void onTextChanged(CharSequence s,
									int start, int before, int count) {
							}

							public void beforeTextChanged(CharSequence s,
									int start, int count, int after) {
							}

							// The real value for each end comes from its tag when a tag is set,
							// falling back to its visible text. Example: ends tagged "a1" and "b2"
							// and shown as "A" and "B" give text "A-B" and tag "a1-_-b2".
							public void afterTextChanged(Editable s) {
								String oneVal = oneEditText.getText()
										.toString();
								String twoVal = twoEditText.getText()
										.toString();
								if (!"".equals(oneVal) && !"".equals(twoVal)) {
									showView.setText(oneVal + "-" + twoVal);
									showView.setTag((oneEditText.getTag() != null ? oneEditText.getTag()
											.toString() : oneVal)
											+ "-_-"
											+ (twoEditText.getTag() != null ? twoEditText.getTag().toString() : twoVal));
								} else {
									showView.setText("");
									showView.setTag("");
								}
							}
						});
						twoEditText.addTextChangedListener(new TextWatcher() {

							public void onTextChanged(CharSequence s,
									int start, int before, int count) {
							}

							public void beforeTextChanged(CharSequence s,
									int start, int count, int after) {
							}

							public void afterTextChanged(Editable s) {
								String oneVal = oneEditText.getText()
										.toString();
								String twoVal = twoEditText.getText()
										.toString();
								if (!"".equals(oneVal) && !"".equals(twoVal)) {
									showView.setText(oneVal + "-" + twoVal);
									showView.setTag((oneEditText.getTag() != null ? oneEditText.getTag()
											.toString() : oneVal)
											+ "-_-"
											+ (twoEditText.getTag() != null ? twoEditText.getTag().toString() : twoVal));
								} else {
									showView.setText("");
									showView.setTag("");
								}
							}
						});
					}
				} else {
					// Non-range rows get inline option buttons, built only for dropdown and list
					// types.
					addLayout(type, lineView);
				}
				queryView.setShow(true);
				queryView.setChildView(onchildLayout);
			} else {
				IconFontUtil.getInstance().changeVectorView(ctx,
						fuhaoLayout, "gezico_m_houyiye", "");
				item.removeView(queryView.getChildView());
				queryView.setShow(false);
			}

		}

		/**
		 * Builds one option button per item of the decoded list JSON. The "multi" flag selects
		 * single or multiple choice, each button's tag holds the item's real value and its text
		 * the display text. Buttons whose display text matches the row's current text (split on
		 * commas for multi) start checked, so reopening the panel shows the earlier choice.
		 */
		private void addLayout(String type, LinearLayout lineView) {
			// 选项按钮风格
			if ("dropds".equals(type)
					|| "list".equals(type)) {
				String data = "";
				if ("dropds".equals(type)) {
					data = new String(Base64Util.decode(queryView.getData()));
				} else if ("list".equals(type)) {
					data = new String(Base64Util.decode(queryView
							.getEditConfig()));
				}

				lineView.setPadding(10, 10, 11, 10);
				AutoLineFeedLayout autoBreakLin = new AutoLineFeedLayout(ctx);
				autoBreakLin.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				lineView.addView(autoBreakLin);

				try {
					JSONObject jsonObject = new JSONObject(data);
					// A missing "multi" or "items" key throws JSONException, which leaves the
					// panel without options.
					int multi = jsonObject.getInt("multi");
					JSONArray itemsArr = jsonObject.getJSONArray("items");

					for (int i = 0; i < itemsArr.length(); i++) {
						QueryOptionsView optionsView = new QueryOptionsView(
								ctx);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						lp.setMargins(5, 5, 5, 5);
						optionsView.setLayoutParams(lp);
						optionsView.setPadding(15, 15, 15, 15);
						optionsView.setTextSize(18);
						optionsView.setTextColor(0xff2a2a2a);
						optionsView.setOnClickListener(new optionOnClickListener(
								multi, autoBreakLin, showView, queryView));

						String optionValue = itemsArr.getJSONObject(i)
								.getString("disp");
						optionsView.setTag(itemsArr.getJSONObject(i).getString(
								"value"));
						optionsView.setText(optionValue);

						String itemValue = showView.getText().toString();
						if (multi == 0 && !"".equals(itemValue)) { // 单选
							if (optionValue.equals(itemValue)) {
								optionsView.setBackgroundColor(0xff008ed7);
								optionsView.setCheckd(true);
								optionsView.setTextColor(0xffffffff);
							}
						} else if (multi == 1 && !"".equals(itemValue)) { // 多选
							String[] values = itemValue.split(",");
							for (int j = 0; j < values.length; j++) {
								if (optionValue.equals(values[j])) {
									optionsView.setBackgroundDrawable(QueryStyleTool
											.getInstance().draw9patch(ctx,
													"otherImage/gezquery_option_more.9.png"));
									optionsView.setPadding(15, 15, 15, 15);
									optionsView.setCheckd(true);
								}
							}
						}
						autoBreakLin.addView(optionsView);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}

}

/*
 * Builds and runs an editable report grid from a JSON description. drawEngine hands the "rpt"
 * object to controller, which draws four areas (top header, left column, body and top-left cross)
 * into absolute layouts inside scroll views; touch listeners mirror scrolling between them, and
 * zoomChanger then scales every cell. Each drawn cell is registered by id in shared tables
 * (viewMap, nirTable, sStyTable, autoCTable, nirList), which later calls read. Validation, formula
 * evaluation, submission through getUpdata and restoring through showOfflineInputData all work
 * from these tables. Clicking an input cell stores it in editText, so picker, map and camera
 * callbacks all write into the most recently clicked cell.
 */
package com.ixrotor.mobile.inputreport.engine;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Toast;

import com.valtavan.mobile.SyncViewBar.SyncHorizontalScrollView;
import com.valtavan.mobile.SyncViewBar.SyncScrollView;
import com.valtavan.mobile.image.LoadImage;
import com.valtavan.mobile.report.FCReport;
import com.valtavan.mobile.report.InputReportViewManager;
import com.valtavan.mobile.report.NewQueryStyleCalendar;
import com.valtavan.mobile.report.NewQueryStyleList;
import com.valtavan.mobile.report.NewQueryStyleMoreTree;
import com.valtavan.mobile.report.OffLineManager;
import com.valtavan.mobile.report.OptionsPoint8View;
import com.valtavan.mobile.report.QueryStyleMapActivity;
import com.valtavan.mobile.report.QueryStyleTool;
import com.valtavan.mobile.report.SpecialButtonView;
import com.valtavan.mobile.report.SpecialIconView;
import com.valtavan.mobile.report.SpecialInfoView;
import com.valtavan.mobile.report.SpecialPicView;
import com.valtavan.mobile.report.SpecialStarsView;
import com.valtavan.mobile.report.SpecialStockorPercentView;
import com.valtavan.mobile.report.SpecialSwitchView;
import com.valtavan.mobile.report.SpecialTabView;
import com.valtavan.mobile.report.SpecialTwoCheckView;
import com.valtavan.mobile.rowinput.GeeznRowInputUtil;
import com.valtavan.mobile.rowinput.RowBlocksManager;
import com.valtavan.mobile.style.LineStyle;
import com.valtavan.mobile.util.GeeznLog;
import com.valtavan.mobile.util.GeeznResourceInflater;
import com.valtavan.mobile.util.IconFontUtil;
import com.valtavan.mobile.util.ResolutionConvert;
import com.valtavan.tab.LoginActivity;
import com.ixrotor.mobile.group.utils.CommonPropUtil;
import com.ixrotor.mobile.inputreport.report.NormalInputReport;
import com.ixrotor.mobile.inputreport.util.MathExpressionResolver;
import com.ixrotor.mobile.service.ReportProperty;
import com.ixrotor.mobile.util.Base64;
import com.ixrotor.mobile.util.Base64Util;
import com.ixrotor.mobile.util.DipUtil;
import com.ixrotor.mobile.util.FileOperator;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback for both the map activity bridge (doMethod) and the photo bridge
 * (onResultActivity); both callbacks act on the editText field.
 */
@SuppressWarnings("deprecation")
public class NormalInputReportEngine implements ActivityCallBridge.OnMethodCallback, PhoteCallBridge.OnMethodCallback {
	/**
	 * Host activity; used to build every view and to start dial, mail, map and camera intents.
	 */
	private Activity context = null;

	/**
	 * Anchor view under which the phone, mail and photo popups are dropped.
	 */
	private View reportView = null;
	
	/**
	 * Supplies the app path for image loading, follows hyperlinks through href, and its
	 * homeForward flag shifts popups up.
	 */
	private InputReportViewManager manager = null;

	/**
	 * Cell most recently clicked through nirOnClickListener; doMethod, onResultActivity and
	 * RepPicture all write into it, so it must be set before those callbacks run.
	 */
	private NormalInputReport editText;
	
	private static final String TAG = "NormalInputReportEngine";

	/**
	 * Report background image URL set by drawEngine; when it is non-empty, cells are drawn
	 * transparent so the image shows through.
	 */
	private String rIUrl;

	/**
	 * Frame paddings; only leftPadding has a setter here, so the others stay 0 in every frame
	 * calculation.
	 */
	private int topPadding = 0;

	private int leftPadding = 0;

	private int bottomPadding = 0;

	private int rightPadding = 0;

	/**
	 * Screen size in pixels, used to fit the four scroll frames.
	 */
	private int Screen_Width = 0;

	private int Screen_Height = 0;

	/**
	 * Maps a cell tag to its auto-calculation formula (aC); autoArithmeticExplore scans it after a
	 * cell changes.
	 */
	Hashtable<String, String> autoCTable = new Hashtable<String, String>();

	/**
	 * Cells that carry a check expression (cE); checkInputValue validates only these.
	 */
	List<NormalInputReport> nirList = new ArrayList<NormalInputReport>();

	/**
	 * Taken from the body area's y and x, which equal the unscaled height of the frozen top area
	 * and width of the frozen left column.
	 */
	int topHeight = 0; // 报表顶部高度

	int leftWeidth = 0; // 报表左侧宽度

	/**
	 * Never assigned here, so it stays 0 in the body height calculations.
	 */
	int bottonHeight = 0; // 报表底部高度

	/**
	 * Maps a cell id to its NormalInputReport; getUpdata and showOfflineInputData go through it.
	 */
	Hashtable<String, NormalInputReport> nirTable = new Hashtable<String, NormalInputReport>();

	/**
	 * Maps a cell id to a table from special-style type to view; only switch, twoCheck, stars and
	 * currPos views are stored, since those carry a value that is submitted.
	 */
	Hashtable<String, Hashtable<String, View>> sStyTable = new Hashtable<String, Hashtable<String, View>>();
	
	String vs = "";

	String ft = "";

	int row = 0;

	int col = 0;

	int tempX = 0;

	int tempY = 0;

	boolean messageIsNotPopUp = true;

	/**
	 * The one popup currently built by linkPopMenu; the cancel button and onResultActivity dismiss
	 * it.
	 */
	private PopupWindow linkPopWindow = null;

	/**
	 * Current zoom scale, replaced by each zoomChanger call.
	 */
	double roportionally;

	double roportionallyOffset = 0;

	JSONArray rowArray;

	JSONArray colArray;

	/**
	 * Source JSON; drawEngine reads its "rpt" object.
	 */
	JSONObject reportHome;

	/**
	 * Scroll frames: hsv_top scrolls the header horizontally, hsv_body wraps sv_body to scroll the
	 * body both ways, sv_left scrolls the left column vertically, and sv_top_left holds the fixed
	 * cross area.
	 */
	private SyncHorizontalScrollView hsv_top;

	public SyncHorizontalScrollView hsv_body;

	private SyncScrollView sv_body;

	public SyncScrollView sv_left;

	private ScrollView sv_top_left;

	private AbsoluteLayout abs_all;// 报表全局

	private AbsoluteLayout abs_body;

	private AbsoluteLayout abs_left;

	private AbsoluteLayout abs_top;

	private AbsoluteLayout abs_top_left;

	private AbsoluteLayout abs_bottom;

	/**
	 * Current body and left frame bounds in pixels, rewritten by getnewBodyFrame, getnewLeftFrame
	 * and zoomChanger.
	 */
	public int hsv_body_x;

	public int hsv_body_y;

	public int hsv_body_w;

	public int hsv_body_h;

	public int sv_left_x;

	public int sv_left_y;

	public int sv_left_w;

	public int sv_left_h;

	/**
	 * Every drawn cell view by id (special, chart or input); cellSizeChanger uses it to find a
	 * cell's top and left neighbours.
	 */
	private Hashtable<String, View> viewMap = new Hashtable<String, View>();
	
	/**
	 * Cells whose picture was replaced by camera or gallery; getUpdata encodes only images of
	 * cells listed here.
	 */
	private Hashtable<String, NormalInputReport> cellIamgeMap = new Hashtable<String, NormalInputReport>();

	/**
	 * Stores the inputs and builds the scroll frames, with the content layouts created by initAbs
	 * in between; dealTouchEvent runs last because its listeners refer to all four synced scroll
	 * views.
	 */
	public NormalInputReportEngine(Activity context, double roportionally, JSONObject reportHome, int Screen_Width, int Screen_Height,
			LayoutInflater inflater, View reportView, InputReportViewManager manager) {
		this.context = context;
		this.reportView = reportView;
		this.manager = manager;
		this.reportHome = reportHome;
		this.Screen_Width = Screen_Width;
		this.Screen_Height = Screen_Height;
		this.roportionally = roportionally;
		hsv_top = new SyncHorizontalScrollView(context);
		hsv_body = new SyncHorizontalScrollView(context);
		sv_body = new SyncScrollView(context);
		initAbs();
		sv_left = new SyncScrollView(context);
		sv_top_left = new ScrollView(context);

		// 滚动条隐藏的控制
		boolean isSc = false;
		hsv_top.setVerticalScrollBarEnabled(isSc);
		hsv_top.setHorizontalScrollBarEnabled(isSc);
		hsv_top.setVerticalFadingEdgeEnabled(isSc);
		hsv_top.setHorizontalFadingEdgeEnabled(isSc);

		hsv_body.setVerticalScrollBarEnabled(isSc);
		hsv_body.setHorizontalScrollBarEnabled(isSc);
		hsv_body.setVerticalFadingEdgeEnabled(isSc);
		hsv_body.setHorizontalFadingEdgeEnabled(isSc);

		sv_body.setVerticalScrollBarEnabled(isSc);
		sv_body.setHorizontalScrollBarEnabled(isSc);
		sv_body.setVerticalFadingEdgeEnabled(isSc);
		sv_body.setHorizontalFadingEdgeEnabled(isSc);

		sv_left.setVerticalScrollBarEnabled(isSc);
		sv_left.setHorizontalScrollBarEnabled(isSc);
		sv_left.setVerticalFadingEdgeEnabled(isSc);
		sv_left.setHorizontalFadingEdgeEnabled(isSc);

		sv_top_left.setVerticalScrollBarEnabled(isSc);
		sv_top_left.setHorizontalScrollBarEnabled(isSc);
		sv_top_left.setVerticalFadingEdgeEnabled(isSc);
		sv_top_left.setHorizontalFadingEdgeEnabled(isSc);

		dealTouchEvent();
	}

	// 总体控制
	private void controller(JSONObject rptJson) {
		// Each of body, left, top and cross must be present, or getJSONObject throws and nothing
		// is drawn; only rProp and rowBlocks are optional.
		try {
			JSONObject bodyJson = rptJson.getJSONObject("body");
			JSONObject leftJson = rptJson.getJSONObject("left");
			JSONObject topJson = rptJson.getJSONObject("top");
			JSONObject crossJson = rptJson.getJSONObject("cross");
			JSONObject rPropJson = rptJson.optJSONObject("rProp");
			
			// Row blocks live in a shared singleton, so an absent or empty array clears the blocks
			// left by a previous report.
			JSONArray blockArray = rptJson.optJSONArray("rowBlocks");
			if (blockArray != null && blockArray.length() > 0) {
				RowBlocksManager.getInst().parseJson2Model(blockArray);
			} else {
				RowBlocksManager.getInst().clearStoredRowBlocks();
			}

			// The body origin equals the size of the frozen header and left column, which the
			// frame methods need before the areas are added.
			topHeight = bodyJson.getInt("y");
			leftWeidth = bodyJson.getInt("x");

			// Each area is drawn and its frame added only when it has cells. The cross area is
			// added last, so it draws above the header and left frames where they overlap at the
			// corner.
			if (topJson.getJSONArray("cells").length() > 0) {
				draw(abs_top, topJson.getJSONArray("cells"), topJson.getInt("x"), topJson.getInt("y"), rPropJson);
				abs_all.addView(getnewTopFrame());
			}

			if (leftJson.getJSONArray("cells").length() > 0) {
				draw(abs_left, leftJson.getJSONArray("cells"), leftJson.getInt("x"), leftJson.getInt("y"), rPropJson);
				abs_all.addView(getnewLeftFrame());
			}

			if (bodyJson.getJSONArray("cells").length() > 0) {
				draw(abs_body, bodyJson.getJSONArray("cells"), bodyJson.getInt("x"), bodyJson.getInt("y"), rPropJson);
				abs_all.addView(getnewBodyFrame());
			}
			
			if (crossJson.has("cells") && crossJson.getJSONArray("cells").length() > 0) {
				draw(abs_top_left, crossJson.getJSONArray("cells"), crossJson.getInt("x"), crossJson.getInt("y"), rPropJson);
				abs_all.addView(getTopLeftFrame());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 画单元格
	private AbsoluteLayout draw(AbsoluteLayout abs, JSONArray cells, int beginX, int beginY, JSONObject rPropJsonObj) {
		// 水平对齐方式，跨单元格保留上一次的值
		int HALIGN_ALIGN = 0;
		int cellNum = cells.length();
		JSONObject cellJson = null;
		for (int i = 0; i < cellNum; i++) {
			boolean isBlkc = false;
			try {
				cellJson = cells.getJSONObject(i);
				/**
				 * 根据是否块区域标示来决定如何放置单元格
				 * 1.如果是正常的单元格，那么正常放置就OK了
				 * 2.如果是块区域标示，那么做特殊处理
				 */
				cellJson = CommonPropUtil.getCellJsonObject(cellJson, rPropJsonObj, "report_input");
				// A cell that the property merge reduces to an empty object is not drawn at all.
				if ("{}".equals(cellJson.toString())) {
					// 空json串的处理逻辑
					continue;
				}
				isBlkc = cellJson.optBoolean("blkC");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			NormalInputReport nir = null;
			JSONObject sSty = cellJson.optJSONObject("sSty");
			int[] loc = null;
			String id = "";
			try {
				loc = new int[] {
						cellJson.getInt("x"),
						cellJson.getInt("y"),
						cellJson.getInt("w"),
						cellJson.getInt("h") };
				id = cellJson.getString("id");
			} catch (JSONException e) {
			}

			// Three kinds of cell: special-style views; chart cells with fcURL; and plain input
			// cells. Block-marker cells (blkC) that are not special are skipped.
			if (mustNewStyleComponent(sSty)) {// 判断是否为特效组件
				SpecialLinearLayout nv = (SpecialLinearLayout) specialView(loc, cellJson);
				if (nv == null) {
					// specialView returns null for an unknown type, or for a button without a val
					// object; such cells are left out.
					continue;
				}
				nv.cellJson = cellJson;
				try {
					nv.saveInitialCellProps(cellJson);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// With a background image set, cells are transparent; otherwise bC, if given, is
				// parsed as a color string.
				if (rIUrl == null || "".equals(rIUrl)) {
					String backColor = cellJson.optString("bC");
					if (backColor != null && !"".equals(backColor)) {
						nv.setBackgroundColor(Color.parseColor(backColor));
					}
				} else {
					nv.setBackgroundColor(Color.TRANSPARENT);
				}
				viewMap.put(id, nv);
				abs.addView(nv);
			} else if(!isBlkc) {
				String fcUrl = cellJson.optString("fcURL");
				if (!"".equals(fcUrl) && fcUrl != null) {
					FCReport fr = drawFCReport(cellJson, loc);
					fr.cellJson = cellJson;
					abs.addView(fr);
					viewMap.put(id, fr);
				} else {
					nir = new NormalInputReport(context, cellJson);
					viewMap.put(id, nir);
					nir.setaT(cellJson.optInt("aT"));
					
					try {
						String url = "";
						String cI = cellJson.optString("cI");
						String bImg = cellJson.optString("bImg");
						// Image priority is cI, then bImg, then fImg; only fImg is drawn in front
						// of the text (setFront true).
						String fImg = cellJson.optString("fImg");
						if (!"".equals(cI) && cI != null) {
							nir.setFront(false);
							url = cI;
						} else if (!"".equals(bImg) && bImg != null) {
							nir.setFront(false);
							url = bImg;
						} else if (!"".equals(fImg) && fImg != null) {
							nir.setFront(true);
							url = fImg;
						}
						if (!"".equals(url)) {
							// The image source follows the network state: assets under images/ in
							// the built-in demo, an asynchronous load online, and the app path
							// offline. Any failure is ignored and the cell keeps no image.
							if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_INNER_DEMO) {
								BitmapDrawable bd = new BitmapDrawable(FileOperator.readImage(context, "images/"
										+ url));
								nir.setImage(bd);
							} else if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_ONLINE) {
								LoadImage loadImage = new LoadImage();
								loadImage.loadImage(url, nir, (byte) 3, manager.getAppPath());
							} else if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_OFFLINE) {
								BitmapDrawable bd = new BitmapDrawable(OffLineManager.offLine_readImage(url,
										manager.getAppPath()));
								nir.setImage(bd);
							}
						}
					} catch (Exception e) {
					}
					
					if (rIUrl == null || "".equals(rIUrl)) {
						String backColor = cellJson.optString("bC");
						if (backColor != null && !"".equals(backColor)) {
							nir.setBackgroundColor(Color.parseColor(backColor));
						}
					} else {
						nir.setBackgroundColor(Color.TRANSPARENT);
					}
					nir.setCellIdent(cellJson.optInt("iT"));
					String cellValue = cellJson.optString("v");
					String realValue = cellJson.optString("rv");
					
					int cellType = cellJson.optInt("cT");
					// -56 is (byte)0xc8. In both Base64 branches a space followed by _$_ becomes a
					// newline, and a bare _$_ becomes an HTML line break.
					if (cellType == -58 || cellType == (byte)0xc8) {//-58、-56:Base64编码过的大文本
						String cellValue1 = new String(Base64Util.decode(cellValue));
						nir.setText(Html.fromHtml(cellValue1.replaceAll("\\ _\\$\\_","\n").replaceAll("\\_\\$\\_", "<br>"))); // 显示
						nir.setRealValue(Html.fromHtml(new String(Base64Util.decode(realValue))));
					} else {
						// A related cell's value pair, when found, replaces the cell's own display
						// and real values.
						String[] relationCellValues = GeeznRowInputUtil.calcValueWhenRelationCell(cells, sSty);
						if (relationCellValues != null) {
							cellValue = relationCellValues[0];
							realValue = relationCellValues[1];
						}
						cellValue = cellValue.replaceAll("\\ _\\$\\_", "\n");
						// indexOf is tested with > 0, so "_$_" at the very start does not switch
						// to HTML; "a_$_b" shows as two lines, while "_$_b" is set as plain text.
						if (cellValue.indexOf("_$_") > 0) {
							nir.setText(Html.fromHtml(cellValue.replaceAll("\\_\\$\\_", "<br>")));
						} else {
							nir.setTextSing();
							nir.setText(cellValue);
						}
						nir.setRealValue(realValue);
					}

					try {
						nir.setTag(id);
						// The id is the index within this area's cell array, so it repeats across
						// areas; the string tag holds the cell id and is what lookups use.
						nir.setId(i);
						nir.saveInitialCellProps(cellJson);
						if (cellJson.getInt("u") == 1) {
							nir.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
						}
						nir.setTextColor(Color.parseColor(cellJson.getString("fC")));// 设置文本颜色
						// The indent is applied only with left or right alignment, as left or
						// right padding.
						int indent = ResolutionConvert.convert(cellJson.getInt("idt")); // 缩进
						switch ((byte) cellJson.getInt("hA")) { // 水平方向
						case -48:// 左
							HALIGN_ALIGN = 3;
							nir.setGravity(Gravity.LEFT);
							nir.setGravityEditText(Gravity.LEFT);
							nir.setPadding(indent, 0, 0, 0);
							break;
						case -47:// 中
							HALIGN_ALIGN = 1;
							nir.setGravity(Gravity.CENTER_HORIZONTAL);
							nir.setGravityEditText(Gravity.CENTER_HORIZONTAL);
							break;
						case -46:// 右
							HALIGN_ALIGN = 5;
							nir.setGravity(Gravity.RIGHT);
							nir.setGravityEditText(Gravity.RIGHT);
							nir.setPadding(0, 0, indent, 0);
							break;

						}
						switch ((byte) cellJson.getInt("vA")) { // 垂直
						case -32:// 上
							nir.setGravity(HALIGN_ALIGN | Gravity.TOP);
							nir.setGravityEditText(HALIGN_ALIGN | Gravity.TOP); // 控制输入框用
							break;
						case -31:// 中
							nir.setGravity(HALIGN_ALIGN | Gravity.CENTER_VERTICAL);
							nir.setGravityEditText(HALIGN_ALIGN | Gravity.CENTER_VERTICAL);
							break;
						case -30:// 下
							nir.setGravity(HALIGN_ALIGN | Gravity.BOTTOM);
							nir.setGravityEditText(HALIGN_ALIGN | Gravity.BOTTOM);
							break;

						}
						// The font size is fs minus 3 pixels; for example, fs 15 gives a 12 px
						// text size.
						nir.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (cellJson.getDouble("fs") / 1.0 - 3));
						
						// Bold with italic switches to monospace bold italic; bold alone uses fake
						// bold on the current typeface; italic alone uses monospace italic.
						if (cellJson.getInt("b") == 1 && cellJson.getInt("i") == 1) {
							nir.setTypeface(Typeface.MONOSPACE, Typeface.BOLD_ITALIC);
						} else if (cellJson.getInt("b") == 1) {
							nir.getPaint().setFakeBoldText(true);
						} else if (cellJson.getInt("i") == 1) {
							nir.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
						}

						String href = cellJson.optString("hf");
						nir.setHref(href);
						
						if (!"".equals(href) && href != null) {
							// Map links show a location icon-font glyph instead of the text, while
							// the real value keeps the address that HrefOnClickListener later
							// passes to the map.
							if ("http://mapLocate".equals(href)) {
								nir.setTypeface(ReportProperty.iconfont);
								nir.setTextSize(22);
								JSONArray localArr = IconFontUtil.getInstance().getFromAssets(context, ReportProperty.iconfontJson, "gezico_m_weizhi");
								nir.setText(localArr.optJSONObject(0).optString("text"));
								nir.setRealValue(realValue);
								nir.setTextColor(Color.parseColor(localArr.optJSONObject(0).optString("foreColor")));
							}
							nir.setOnClickListener(new HrefOnClickListener(href));
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				} // 下面的都是与输入相关的属性处理
				// Input cells start read-only and unfocusable; configCellIP2Nir then decides
				// whether they can be edited or open a picker. The tag registered in nirTable is
				// the cell id.
				if (nir != null) {
					nir.setEditTextEnabled(false);
					configCellIP2Nir(cellJson, nir);
					nir.setFocusable(false);
					nirTable.put(nir.getTag().toString(), nir);
					abs.addView(nir);
				}
			}
		}
		return abs;
	}
	
	private void configCellIP2Nir(JSONObject cellJson, final NormalInputReport nir) {
		if (cellJson.has("ip")) {
			JSONObject ipJso = cellJson.optJSONObject("ip");
			// Properties whose value is null or empty are removed first, so a cell whose ip object
			// holds only empty values keeps its read-only setup.
			ipJso = filterJsonObject(ipJso);
			// 过滤后为空对象时不处理
			if (!"{}".trim().equals(ipJso.toString())) {
				try {
					// A missing "w" makes getInt throw; the error is logged, and the setters after
					// the catch still run.
					if(ipJso.getInt("w") == 1) {
						if(ipJso.optInt("eS") == 4){
							nir.showBooleanView(new String(Base64Util.decode(ipJso.getString("eC"))));
						}
						if(ipJso.optInt("eS") == 9){
							nir.setTransformationMethod(PasswordTransformationMethod.getInstance());
							nir.setEditTextEnabled(true);
						}
						if(ipJso.optInt("eS") == 101){
							Log.d(TAG, cellJson.optString("id") + "==222>>>>" + ipJso.getString("cVa"));
							// 能输入能定位
							nir.setText("");
							nir.setTypeface(ReportProperty.iconfont);
							nir.setTextSize(22);
							JSONArray localArr = IconFontUtil.getInstance().getFromAssets(context, ReportProperty.iconfontJson, "gezico_m_weizhi");
							nir.setText(localArr.optJSONObject(0).optString("text"));
							nir.setTextColor(Color.parseColor(localArr.optJSONObject(0).optString("foreColor")));
							
							String cVa = ipJso.getString("cVa");
							Log.d(TAG, cVa + "<<<<<<参考地图位置来源");
							nir.setRealValue(cVa);
						}
						// 文本可以编辑
						int es = ipJso.optInt("eS");
						if (es == 1){
							nir.setEditTextEnabled(true);
						} else if (es != 9 && es != 4) {
							nir.setClickable(true);
							nir.setEditTextStyle(true);
							nir.setReportEngine(NormalInputReportEngine.this);
							nir.setOnClickListener(new nirOnClickListener());
						}
						
						if("1".equals(ipJso.optString("cNow"))){
							nir.setReportEngine(NormalInputReportEngine.this);
						}
						nir.setIsIgnoreEmpty(ipJso.optString("isIgnoreEmpty"));
					}else{
						nir.setClickable(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					
					GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
				}
				
				// These values are copied whether or not the cell is writable, so formulas and
				// checks also apply to read-only cells.
				nir.setdT(ipJso.optInt("dT"));
				nir.seteS(ipJso.optInt("eS"));
				nir.seteC(ipJso.optString("eC"));
				nir.setaC(ipJso.optString("aC"));
				// The formula is evaluated at once, but dataReset can find only cells already
				// added to the layouts. Cells later in the array, or in areas drawn later, count
				// as 0 until autoArithmeticExplore recomputes the formula.
				if (!"".equals(nir.getaC())) {
					autoCTable.put(nir.getTag().toString(), nir.getaC());
					String resStr = "";
					try {
						resStr = "" + MathExpressionResolver.mathArithmetic(dataReset(nir.getaC()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A whole-number result loses its trailing ".0", so 5.0 is shown as "5" while
					// 2.5 stays "2.5".
					if(resStr.endsWith(".0")){
						resStr = resStr.substring(0, resStr.length()-2);
					}
					nir.setText(resStr);
					nir.setRealValue(resStr);
				}
				nir.setcE(ipJso.optString("cE"));
				if (!"".equals(nir.getcE())) {
					nirList.add(nir);
				}
				nir.setcNow(ipJso.optString("cNow"));
				nir.setcP(ipJso.optString("cP"));
			}
		}
	}
	
	/**
	 * Copies only the keys whose value is non-null and not empty as a string; for example
	 * {"w":1,"aC":""} becomes {"w":1}.
	 */
	private JSONObject filterJsonObject(JSONObject ipJso) {
		JSONObject newjson = new JSONObject();
		Iterator iter = ipJso.keys();
		while (iter.hasNext()) {
			String propName = iter.next().toString();
			Object propValue = ipJso.opt(propName);
			if (propValue == null || "".equals(propValue.toString())) {
				continue;
			}
			
			try {
				newjson.put(propName, propValue);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return newjson;
	}
	
	/*
	 * 是否需要特别的风格对象
	 */
	private boolean mustNewStyleComponent(JSONObject sSty) {
		boolean result = false;
		if (sSty != null && !"".equals(sSty)) {
			// A missing type gives "" and so also counts as special; only linkCell and row cells
			// stay plain input cells.
			String type = sSty.optString("type");
			if ("linkCell".equals(type) || "row".equals(type)) {
				result = false;
			} else {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Builds the special view for the sSty type. Only value-bearing types are stored in sStyTable
	 * for submission; icon, tab, pic, stock, percent and btn are display-only. Any exception is
	 * printed, and the view built so far (or null) is returned.
	 */
	private View specialView(int[] loc, JSONObject cellJson) {
		View view = null;
		try {
			String sSty = cellJson.getString("sSty");
			Log.d(TAG, "特效代码:" + sSty);	
			String id = cellJson.getString("id");
			JSONObject sStyObj = new JSONObject(sSty);
			String type = sStyObj.getString("type");
			Hashtable<String, View> specHashtable = new Hashtable<String, View>();
			
			if ("switch".equals(type)) {// 滑动开关
				SpecialSwitchView switchView = new SpecialSwitchView(context, loc);
				int val = sStyObj.optInt("val");
				if (val == 1) {
					switchView.setChecked(true);
				} else {
					switchView.setChecked(false);
				}
				specHashtable.put(type, switchView);
				sStyTable.put(id, specHashtable);
				view = switchView;
			} else if ("twoCheck".equals(type)) {// 二态开关
				SpecialTwoCheckView switchView = new SpecialTwoCheckView(context, loc);
				switchView.setTwoCheck(sStyObj.optJSONArray("val"));
				specHashtable.put(type, switchView);
				sStyTable.put(id, specHashtable);
				view = switchView;
			} else if ("stars".equals(type)) {// 星星特效 
				SpecialStarsView starsView = new SpecialStarsView(context, loc);
				starsView.setshowStart(sStyObj.optInt("val"));
				specHashtable.put(type, starsView);
				sStyTable.put(id, specHashtable);
				view = starsView;
			} else if("icon".equals(type)){//图标特效 
				SpecialIconView iconView = new SpecialIconView(context, loc);
				iconView.setShowIcon(sStyObj.optJSONObject("val"));
				view = iconView;
			} else if ("tab".equals(type)) {// Tab特效 
				SpecialTabView tabView = new SpecialTabView(context, loc);
				tabView.showTab(sStyObj.optJSONArray("val"));
				view = tabView;
			} else if ("pic".equals(type)) {// 图片转换 
				SpecialPicView picView = new SpecialPicView(context, loc);
				picView.showPic(sStyObj.optJSONArray("val"));
				view = picView;
			}else if ("stock".equals(type)) {// 股票图标 
				SpecialStockorPercentView stockView = new SpecialStockorPercentView(context, loc);
				stockView.showStock(sStyObj.optJSONObject("val"));
				view = stockView;
			}else if ("percent".equals(type)) {// 百分比
				SpecialStockorPercentView stockView = new SpecialStockorPercentView(context, loc);
				stockView.showPercent(sStyObj.optJSONObject("val"));
				view = stockView;
			}else if("btn".equals(type)){//按钮
				SpecialButtonView buttonView = new SpecialButtonView(context, loc);
				Object val = sStyObj.opt("val");
				JSONObject valJo = null;
				// For an array, only its first element is used as the button definition.
				if (val instanceof JSONArray) {//val可能是array也可能是object
					val = (JSONArray)val;
					valJo = ((JSONArray) val).optJSONObject(0);
				} else if (val instanceof JSONObject) {
					valJo = (JSONObject) val;
				}
				
				if (valJo != null) {
					buttonView.showButton(valJo,cellJson.optString("v"));
					view = buttonView;
				}
			} else if ("currPos".equals(type)){ // 当前位置
				SpecialInfoView infoView = new SpecialInfoView(context, loc);
				infoView.showInfo(sStyObj);
				view = infoView;
				specHashtable.put(type, infoView);
				sStyTable.put(id, specHashtable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Checks a cell's text first against its data type dT, then against the check expressions of
	 * its cE list that belong to the trigger name cN. When both pass, formulas that depend on the
	 * cell are recomputed. Failures show a toast and return false.
	 */
	public boolean inputValueProcessor(NormalInputReport nir, String cN) {
		boolean isTypePass = false;
		boolean isLogicPass = false;
		String text = nir.getText().toString();
		int key = nir.getdT();
		switch (key) {// 根据控件的数据类型判断输入是否正确
		
		case 1: // 文本字符串
			isTypePass = true;
			break;
		case 2: // 数字
			// With isIgnoreEmpty set to "1", an empty number cell passes the type check; otherwise
			// "" fails Double.parseDouble.
			if("1".equals(nir.getIsIgnoreEmpty()) && "".equals(text)){//如果值为空并且设置了isIgnoreEmpty属性为1时，此时不进行此项的校验
				isTypePass = true;
				break;
			}
			try {
				Double.parseDouble(text);
				isTypePass = true;
			} catch (NumberFormatException e) {
				nir.findFocus();
				isTypePass = false;
				String cp = nir.getcP();
				if ("".equals(cp)) {
					cp = "请输入数字!";
				}
				Toast.makeText(context.getApplicationContext(), cp, Toast.LENGTH_SHORT).show();
			}
			break;
		case 3: // 日期
			// The calendar's date pattern; a time after the date is allowed.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				sdf.parse(text);
				isTypePass = true;
			} catch (ParseException e1) {
				e1.printStackTrace();
				nir.findFocus();
				isTypePass = false;
				Toast.makeText(context.getApplicationContext(), "请输日期!", Toast.LENGTH_SHORT).show();
			}
			break;
		case 4: // 复选
			isTypePass = true;// text
			break;
		case 5: // email
			Pattern pattern = Pattern.compile("[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+", Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(text);

			if (matcher.matches()) {
				isTypePass = true;
			} else {
				isTypePass = false;
				Toast.makeText(context.getApplicationContext(), "请输入正确邮箱地址!", Toast.LENGTH_SHORT).show();
			}
			break;
		case 6: // 整数
			// Any dot after the first character fails at once, so "5.0" is rejected; ".5" falls
			// through to parseInt, which rejects it.
			if (text.indexOf(".") > 0) {
				Toast.makeText(context.getApplicationContext(), "请入输整数!", Toast.LENGTH_SHORT).show();
				isTypePass = false;
				break;
			}
			try {
				Integer.parseInt(text);
				isTypePass = true;
			} catch (NumberFormatException e) {
				nir.findFocus();
				Toast.makeText(context.getApplicationContext(), "请入输整数!", Toast.LENGTH_SHORT).show();
				isTypePass = false;
			}
			break;
		case 7: // 照片
			isTypePass = true;
			break;
		case 8: // 多选下拉框可多个值提交
			isTypePass = true;
			break;
		}

		if (isTypePass) {
			// Empty text always passes the expression checks.
			if ("".equals(text)) {
				isLogicPass = true;
			} else {
				String iscP = "";
				if (!"".equals(nir.getcE())) {// 存在校验条件
					String ce = nir.getcE();
					String cp = nir.getcP();
					String cNow = nir.getcNow();
					// cE, cP and cNow are parallel lists joined by "_|_"; entry i of cE runs only
					// when entry i of cNow equals cN. Adding a trailing separator and splitting
					// with limit -1 keeps empty entries, so cps and cnews stay aligned with ces.
					if (!"".equals(ce) && ce != null) {
						cNow += "_|_";
						cp += "_|_";
						ce += "_|_";
						String[] cnews = cNow.trim().split("_\\|_", -1);
						String[] cps = cp.split("_\\|_", -1);
						String[] ces = ce.trim().split("_\\|_");
						// Example: cE "A1>0_|_A1<100" with cNow "save_|_submit" and cN "save"
						// evaluates only A1>0. A failing expression breaks out with its prompt; an
						// expression that is not evaluated sets the result to true.
						for (int i = 0; i < ces.length; i++) { // 存储怕数组长度关系，所以用被校验数组长度去循环
							if (i < cnews.length && cN.equals(cnews[i])) { // 如果被校验数组的值和当前的值相同
								String dataStr = dataReset(ces[i]);
								try {
									isLogicPass = MathExpressionResolver.logicArithmetic(dataStr);
									if (!isLogicPass) {
										if (cps[i] != null) {
											iscP = cps[i];
										}
										break;
									}
								} catch (Exception e) {
									e.printStackTrace();
									isLogicPass = false;
									Toast.makeText(context.getApplicationContext(), "请输入正确的数据据类型！", Toast.LENGTH_SHORT)
											.show();
									if (cps[i] != null) {
										iscP = cps[i];
									}
									break;
								}
							} else {
								isLogicPass = true;
							}
						}
					} else {
						String dataStr = dataReset(nir.getcE());
						iscP = nir.getcP();
						try {
							isLogicPass = MathExpressionResolver.logicArithmetic(dataStr);
						} catch (Exception e) {
							isLogicPass = false;
							Toast.makeText(context.getApplicationContext(), "请输入正确的数据据类型！", Toast.LENGTH_SHORT).show();
						}
					}
					if (isLogicPass) {// 校验通过后自动计算
						// Only when the checks pass are dependent formulas recomputed.
						autoArithmeticExplore(nir.getTag().toString());
					} else if(!"".equals(iscP) && !" ".equals(iscP)){
						Toast.makeText(context.getApplicationContext(), nir.getTag() + ":" + iscP, Toast.LENGTH_SHORT)
						.show();	
					} else {
						Toast.makeText(context.getApplicationContext(), nir.getTag() + ":校验失败，请重新输入！", Toast.LENGTH_SHORT)
								.show();
					}
					// ---校验完毕
				} else { // 未进行专门的告之,但是必须要计算
					String str = nir.getText().toString();
					// Without checks, formulas are recomputed only for unsigned numeric text such
					// as "12" or "12.5"; "-3" or "abc" still passes but recomputes nothing.
					boolean isDigits = str.matches("\\d+\\.{0,1}\\d*");
					if (isDigits) {
						autoArithmeticExplore(nir.getTag().toString());
						isLogicPass = true;
					} else {
						isLogicPass = true;
					}
				}
			}
		}

		if (isTypePass && isLogicPass) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * If all the cells in nirList are passed, it will return true;otherwise,
	 * return false;
	 */
	public boolean checkInputValue() {
		// Each cell is validated once per trigger name in its cNow list. && short-circuits after
		// the first failing name, so later names are skipped, and the first failing cell ends the
		// scan.
		if (nirList.size() > 0) {
			for(int i = 0;i < nirList.size();i++){
				NormalInputReport nirNow = nirList.get(i);
				boolean isPass = true;
				for (String cName : nirNow.getcNow().trim().split("_\\|_", -1)) {
					isPass = isPass && inputValueProcessor(nirNow, cName);
				}
				if (!isPass) { // 如果未通过就返回false 中止循环
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Recomputes every formula whose text contains cellID. This is a substring test, so "A1" also
	 * matches formulas naming "A12". Updated cells are not fed back in, so only formulas that name
	 * cellID directly are refreshed. A missing target cell throws inside the try, and that formula
	 * is skipped.
	 */
	public void autoArithmeticExplore(String cellID) {
		if (autoCTable.size() > 0) {
			Enumeration<String> en = autoCTable.keys();
			while (en.hasMoreElements()) {
				String key_num = en.nextElement();
				String aCStr = autoCTable.get(key_num);
				if (aCStr.indexOf(cellID) > -1) {
					try {
						String resStr = "" + MathExpressionResolver.mathArithmetic(dataReset(autoCTable.get(key_num)));
						if(resStr.endsWith(".0")){
							resStr = resStr.substring(0, resStr.length()-2);
						}
						NormalInputReport tempNor = getEditTextFromLayout(key_num.toString());
						tempNor.setText(resStr);  //显示数据
						tempNor.setRealValue(resStr); //真实值
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		} else {
			Log.d("Report", "此报表不含有自动计算表达式。");
		}
	}

	/**
	 * 将字符串中的控件ID转换为控件值
	 */

	public String dataReset(String oriData) {
		// Tokens come from the expression with parentheses and spaces removed, split on any single
		// +, -, *, /, >, <, =, | or ! character. Replacement works on the original string, so its
		// parentheses remain.
		String backStr = oriData;
		String[] dataArr = oriData.replace("(", "").replace(")", "").replaceAll(" ", "")
				.split("[\\+\\-\\*\\/\\>\\<\\=|\\>=\\!=]");
		for (String str : dataArr) {
			// Matches names such as A1, B12 or AB3: an uppercase letter, optional uppercase
			// letters or digits, and a final digit.
			String patternStr = "[A-Z]([0-9A-Z]+|())[0-9]";
			boolean result = java.util.regex.Pattern.matches(patternStr, str);
			if (result) { // 如果是以上类型的匹配
				// 寻找数据是哪个块里面的
				String value = "";
				// Only the body, left and top areas are searched, so a name found nowhere (cross
				// area included) and a cell with an empty value both become "0".
				if (abs_body.findViewWithTag(str) != null) { // 在body中找到
					value = ((NormalInputReport) abs_body.findViewWithTag(str)).getRealValue();
				} else if (abs_left.findViewWithTag(str) != null) { // 在left中找到
					value = ((NormalInputReport) abs_left.findViewWithTag(str)).getRealValue();
				} else if (abs_top.findViewWithTag(str) != null) { // 在top中找到
					value = ((NormalInputReport) abs_top.findViewWithTag(str)).getRealValue();
				}
				if ("".equals(value) || value == null) {
					value = "0";
				}
				// The lookarounds keep A1 from being replaced inside A10 or BA1, and
				// quoteReplacement keeps $ or \ in values literal. Example: "A1+B2" with A1 = "3"
				// and B2 empty becomes "3+0".
				backStr = backStr.replaceAll("(?<![0-9A-Z])" + str + "(?![0-9A-Z])", Matcher.quoteReplacement(value));
			}
		}
		return backStr;
	}

	/**
	 * Searches body, then left, then top by tag, and returns null when the tag is in none of them.
	 */
	public NormalInputReport getEditTextFromLayout(String tag) {
		if (abs_body.findViewWithTag(tag) != null) {
			return (NormalInputReport) abs_body.findViewWithTag(tag);// 获取控件
		} else if (abs_left.findViewWithTag(tag) != null) {
			return (NormalInputReport) abs_left.findViewWithTag(tag);// 获取控件
		} else if (abs_top.findViewWithTag(tag) != null) {
			return (NormalInputReport) abs_top.findViewWithTag(tag);// 获取控件
		} else {
			return null;
		}
	}

	/**
	 * Draws all areas, then applies the stored scale, which overwrites the unscaled frame bounds
	 * set while drawing. The background image is loaded into abs_body only. The returned layout
	 * holds all four frames.
	 */
	public AbsoluteLayout drawEngine(AbsoluteLayout abs, String rIUrl) {// rIUrl，背景图片URL
		this.rIUrl = rIUrl;
		try {
			controller(reportHome.getJSONObject("rpt"));
		} catch (JSONException e) {
			e.printStackTrace();
		} // 画表格
		zoomChanger(roportionally);
	
		if (rIUrl != null && !rIUrl.equals("")) { // 设置端分页图片
			LoadImage loadImage = new LoadImage();
			loadImage.loadImage(rIUrl, abs_body, (byte) 2, manager.getAppPath());
		}

		return abs_all;
	}

	public View getCellView(String cellid) {
		return viewMap.get(cellid);
	}
	
	/**
	 * Serializes values as id="value" pairs joined by ";", then "&&", then the image cell ids.
	 * Special views come first, then input cells; Hashtable enumeration order is unspecified, so
	 * the pair order is not fixed. Example without images: A1="5";B2="x"&& followed by the id
	 * part.
	 */
	public String getUpdata() {
		String data = "";
		String imageCellIds = " ";
		
		/**
		 * 特效组件获取value
		 */
		if (sStyTable.size() > 0) {
			Enumeration<String> en = sStyTable.keys();
			while (en.hasMoreElements()) {
				String key = en.nextElement();
				Hashtable<String, View> specHashtable = sStyTable.get(key);
				Enumeration<String> spen = specHashtable.keys();
				while (spen.hasMoreElements()) {
					String type = spen.nextElement();
					String value = "";
					if ("switch".equals(type)) {
						SpecialSwitchView switchView = (SpecialSwitchView) specHashtable.get(type);
						value = switchView.getVal();
					} else if ("twoCheck".equals(type)) {
						value = ((SpecialTwoCheckView) specHashtable.get(type)).getVal();
					} else if ("stars".equals(type)) {
						SpecialStarsView startView = (SpecialStarsView) specHashtable.get(type);
						value = startView.getValue();
					} else if ("currPos".equals(type)) {
						SpecialInfoView inforView = (SpecialInfoView) specHashtable.get(type);
						value = inforView.getValue();
					}
					data += ";" + key + "=\"" + value + "\"";
				}
			}
		}
		
		
		if (nirTable.size() > 0) {
			Enumeration<String> en = nirTable.keys();
			while (en.hasMoreElements()) {
				String key = en.nextElement();
				NormalInputReport nir = nirTable.get(key);
				String value = "";
				
				/**
				 * 需要单独处理编码的图片
				 */
				if (nir.geteS() == 7 && (nir.getCellIdent() == 0 || nir.getCellIdent() == 1)) {
					if (cellIamgeMap.get(key) != null) {
						Drawable drawable = nir.getBackgroundDrawable();
						Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable
								.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
								: Bitmap.Config.RGB_565);
						Canvas canvas = new Canvas(bitmap);
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
						drawable.draw(canvas);
						
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
						value = Base64.encode(baos.toByteArray());
						
						// The bitmap is needed only for the encoding, so it is recycled at once.
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
						}
						System.gc();
						
						imageCellIds += "," + key;
						data += ";" + key + "=\"" + value + "\"";
					}
					continue;
				} else if (nir.geteS() == 4) {//复选框
					value = nir.getBooleanVal();
				} else {
					try {
						value = nir.getRealValue();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				data += ";" + key + "=\"" + value + "\"";
			}
		}
		if (data.startsWith(";")) {
			data = data.substring(1);
		}
		if (imageCellIds.startsWith(",")) {
			imageCellIds = imageCellIds.substring(1);
		}
		
		return data + "&&" + imageCellIds;
	}
	
	/**
	 * 获取单个指定cell的值
	 * @param cellName
	 * @return
	 */
	public String[] getUpdateDataByCellName(String cellName) {
		String[] data = null;
		String value;
		/**
		 * 特效组件获取value
		 */
		if (sStyTable.size() > 0) {
			Hashtable<String, View> specHashtable = sStyTable.get(cellName);
			if (specHashtable != null) {
				Enumeration<String> spen = specHashtable.keys();
				while (spen.hasMoreElements()) {
					String type = spen.nextElement();
					value = "";
					if ("switch".equals(type) || "twoCheck".equals(type)) {
						SpecialSwitchView switchView = (SpecialSwitchView) specHashtable.get(type);
						value = switchView.getVal();
					} else if ("stars".equals(type)) {
						SpecialStarsView startView = (SpecialStarsView) specHashtable.get(type);
						value = startView.getValue();
					}
					data = new String[]{value,value};//特效组件的值和显示值一样
				}
			}
		}
		
		if (nirTable.size() > 0) {
			NormalInputReport nir = nirTable.get(cellName);
			if (nir != null) {
				String label = "";//显示值
				
				// 图片单元格在此不取值
				if (nir.geteS() != 7 || (nir.getCellIdent() != 0 && nir.getCellIdent() != 1)) {
					if (nir.geteS() == 4) {//复选框
						value = nir.getBooleanVal();
					} else {
						value = nir.getRealValue();
						if (nir.getText() == null) {
							label = "";
						} else {
							label = nir.getText().toString();
						}
					}
					
					data = new String[]{label, value};
				}
			}
		}
	
		return data;
	}
	
	/**
	 * Rescales every area, then refits the frames from the scaled header height and left width.
	 * Example: scale 1.5, topHeight 40, leftWeidth 100, a 720x1280 screen and zero paddings give a
	 * body frame at (150, 60) of 570x1220. The top-left and left frames are capped at the
	 * available width and height.
	 */
	public void zoomChanger(double scale) {
		roportionally = scale;
		cellSizeChanger(abs_body, scale);
		cellSizeChanger(abs_left, scale);
		cellSizeChanger(abs_top, scale);
		cellSizeChanger(abs_top_left, scale);
		int topHeightTemp = (int) (topHeight * scale);
		int leftWeidthTemp = (int) (leftWeidth * scale);
		hsv_body_x = leftPadding + leftWeidthTemp;
		hsv_body_y = topPadding + topHeightTemp;
		hsv_body_w = Screen_Width - leftPadding - rightPadding - leftWeidthTemp;
		hsv_body_h = Screen_Height - topPadding - bottomPadding - topHeightTemp - bottonHeight;
		hsv_body.setLayoutParams(new AbsoluteLayout.LayoutParams(hsv_body_w, hsv_body_h, hsv_body_x, hsv_body_y));
		sv_top_left.setLayoutParams(new AbsoluteLayout.LayoutParams(
				Screen_Width - leftPadding - rightPadding > leftWeidthTemp ? leftWeidthTemp : Screen_Width
						- leftPadding - rightPadding,
				Screen_Height - topPadding - bottomPadding > topHeightTemp ? topHeightTemp : Screen_Height
						- topPadding - bottomPadding, leftPadding, topPadding));
		hsv_top.setLayoutParams(new AbsoluteLayout.LayoutParams(Screen_Width - leftPadding - rightPadding
				- leftWeidthTemp, Screen_Height - topPadding - bottomPadding > topHeightTemp ? topHeightTemp
				: Screen_Height - topPadding - bottomPadding, leftPadding + leftWeidthTemp, topPadding));
		sv_left_x = leftPadding;
		sv_left_y = topPadding + topHeightTemp;
		sv_left_w = Screen_Width - leftPadding - rightPadding > leftWeidthTemp ? leftWeidthTemp : Screen_Width
				- leftPadding - rightPadding;
		sv_left_h = Screen_Height - topPadding - bottomPadding - topHeightTemp;
		sv_left.setLayoutParams(new AbsoluteLayout.LayoutParams(sv_left_w, sv_left_h, sv_left_x, sv_left_y));
	}

	/**
	 * Each cell's position comes from the already-rescaled neighbour named by "t" (above) and "l"
	 * (left), and its size from its stored size times scale. A cell must therefore come after its
	 * t and l neighbours in child order, or it reads their old bounds. Example: at scale 2, if A1
	 * (top 0, height 30) is rescaled first, a cell with t = A1 moves to y = 60.
	 */
	private void cellSizeChanger(AbsoluteLayout abs, double scale) {
		for (int i = 0; i < abs.getChildCount(); i++) {
			int y, x, w, h;
			if (abs.getChildAt(i) instanceof SpecialLinearLayout) {
				SpecialLinearLayout nv = (SpecialLinearLayout) abs.getChildAt(i);
				View t = viewMap.get(nv.cellJson.optString("t"));
				y = getNewLocation(t, 0);
				View l = viewMap.get(nv.cellJson.optString("l"));
				x = getNewLocation(l, 1);
				w = (int) (nv.getW() * scale);
				h = (int) (nv.getH() * scale);
				@SuppressWarnings("deprecation")
				AbsoluteLayout.LayoutParams LP = new AbsoluteLayout.LayoutParams(w, h, x, y);
				nv.setXt(x);
				nv.setYt(y);
				nv.setWt(w);
				nv.setHt(h);
				nv.setLayoutParams(LP);
			} else if (abs.getChildAt(i) instanceof NormalInputReport) {
				NormalInputReport nir = (NormalInputReport) abs.getChildAt(i);
				View t = viewMap.get(nir.cellJson.optString("t"));
				y = getNewLocation(t, 0);
				View l = viewMap.get(nir.cellJson.optString("l"));
				x = getNewLocation(l, 1);
				w = (int) (nir.getW() * scale);
				h = (int) (nir.getH() * scale);
				@SuppressWarnings("deprecation")
				AbsoluteLayout.LayoutParams LP = new AbsoluteLayout.LayoutParams(w, h, x, y);
				// Text is rescaled from the initial size saved by saveInitialCellProps, not from
				// the current size, so repeated zooms do not compound.
				nir.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (nir.getInitialTextSize() * scale));
				nir.setXt(x);
				nir.setYt(y);
				nir.setWt(w);
				nir.setHt(h);
				nir.setLayoutParams(LP);
			} else if (abs.getChildAt(i) instanceof FCReport) {
				FCReport fcr = (FCReport) abs.getChildAt(i);
				// In the built-in demo, charts scale their own stored position instead of
				// following their neighbours.
				if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_INNER_DEMO) {
					w = (int) (fcr.getW() * scale);
					h = (int) (fcr.getH() * scale);
					x = (int) (fcr.getX_2() * scale);
					y = (int) (fcr.getY_2() * scale);
				} else {
					View t = viewMap.get(fcr.cellJson.optString("t"));
					y = getNewLocation(t, 0);
					View l = viewMap.get(fcr.cellJson.optString("l"));
					x = getNewLocation(l, 1);
					w = (int) (fcr.getW() * scale);
					h = (int) (fcr.getH() * scale);
				}
				@SuppressWarnings("deprecation")
				AbsoluteLayout.LayoutParams LP = new AbsoluteLayout.LayoutParams(w, h, x, y);
				fcr.setXt(x);
				fcr.setYt(y);
				fcr.setWt(w);
				fcr.setHt(h);
				fcr.setLayoutParams(LP);
				// The chart content is reloaded at the new size after each layout change.
				fcReportSizeChanger(fcr, w, h);
			}
		}
	}

	/**
	 * which 0 gives the bottom edge (y + height) and 1 gives the right edge (x + width); for no
	 * neighbour or an unknown view type, it gives 0.
	 */
	private int getNewLocation(View v, int which) {
		if (v != null) {
			if (v instanceof NormalInputReport) {
				NormalInputReport n = (NormalInputReport) v;
				return (which == 0) ? n.getYt() + n.getHt() : n.getXt() + n.getWt();
			} else if (v instanceof FCReport) {
				FCReport f = (FCReport) v;
				return (which == 0) ? f.getYt() + f.getHt() : f.getXt() + f.getWt();
			} else if (v instanceof SpecialLinearLayout) {
				SpecialLinearLayout view = (SpecialLinearLayout) v;
				return (which == 0) ? view.getYt() + view.getHt() : view.getXt() + view.getWt();
			}
		}
		return 0;
	}

	/**
	 * The frame methods size frames from the unscaled header height and left width, and
	 * zoomChanger later overwrites these bounds. Each adds the area layout as a child, so calling
	 * one twice would try to add a view that already has a parent, which Android rejects.
	 */
	public ScrollView getTopLeftFrame() {
		sv_top_left.setLayoutParams(new AbsoluteLayout.LayoutParams(
				Screen_Width - leftPadding - rightPadding > leftWeidth ? leftWeidth : Screen_Width - leftPadding
						- rightPadding,
				Screen_Height - topPadding - bottomPadding > topHeight ? topHeight : Screen_Height - topPadding
						- bottomPadding, leftPadding, topPadding));
		sv_top_left.addView(abs_top_left);
		return sv_top_left;
	}

	public SyncHorizontalScrollView getnewTopFrame() {
		hsv_top.setLayoutParams(new AbsoluteLayout.LayoutParams(Screen_Width - leftPadding - rightPadding - leftWeidth,
				Screen_Height - topPadding - bottomPadding > topHeight ? topHeight : Screen_Height - topPadding
						- bottomPadding, leftPadding + leftWeidth, topPadding));
		hsv_top.addView(abs_top);
		return hsv_top;
	}

	public SyncHorizontalScrollView getnewBodyFrame() {
		hsv_body_x = leftPadding + leftWeidth;
		hsv_body_y = topPadding + topHeight;
		hsv_body_w = Screen_Width - leftPadding - rightPadding - leftWeidth;
		hsv_body_h = Screen_Height - topPadding - bottomPadding - topHeight - bottonHeight;
		hsv_body.setLayoutParams(new AbsoluteLayout.LayoutParams(hsv_body_w, hsv_body_h, hsv_body_x, hsv_body_y));
		sv_body.addView(abs_body);
		hsv_body.addView(sv_body);
		return hsv_body;
	}

	public SyncScrollView getnewLeftFrame() {
		sv_left_x = leftPadding;
		sv_left_y = topPadding + topHeight;
		sv_left_w = Screen_Width - leftPadding - rightPadding > leftWeidth ? leftWeidth : Screen_Width - leftPadding
				- rightPadding;
		sv_left_h = Screen_Height - topPadding - bottomPadding - topHeight;
		sv_left.setLayoutParams(new AbsoluteLayout.LayoutParams(sv_left_w, sv_left_h, sv_left_x, sv_left_y));
		sv_left.addView(abs_left);
		return sv_left;
	}

	/**
	 * Action 2 is MotionEvent.ACTION_MOVE. A one-finger drag mirrors body horizontal scrolling to
	 * the header and back, and body vertical scrolling to the left column and back. Each listener
	 * returns false, so the dragged view still scrolls itself; multi-finger moves are not
	 * mirrored.
	 */
	public void dealTouchEvent() {
		hsv_body.setOnTouchListener(new View.OnTouchListener() {
			@Override
            public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == 2 && event.getPointerCount() == 1) {
					hsv_body.setScrollView(hsv_top);
					hsv_top.scrollTo(hsv_body.getScrollX(), 0);
				}
				return false;
			}
		});

		hsv_top.setOnTouchListener(new View.OnTouchListener() {
			@Override
            public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == 2 && event.getPointerCount() == 1) {
					hsv_top.setScrollView(hsv_body);
					hsv_body.scrollTo(hsv_top.getScrollX(), 0);
				}
				return false;
			}
		});

		sv_body.setOnTouchListener(new View.OnTouchListener() {
			@Override
            public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == 2 && event.getPointerCount() == 1) {
					sv_body.setScrollView(sv_left);
					sv_left.scrollTo(0, sv_body.getScrollY());
				}
				return false;
			}
		});

		sv_left.setOnTouchListener(new View.OnTouchListener() {
			@Override
            public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == 2 && event.getPointerCount() == 1) {
					sv_left.setScrollView(sv_body);
					sv_body.scrollTo(0, sv_left.getScrollY());
				}
				return false;
			}
		});
	}

	/**
	 * The tags set here let findViewWithTag tell the areas apart.
	 */
	public void initAbs() {
		abs_all = new AbsoluteLayout(context);
		abs_all.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		abs_top_left = new AbsoluteLayout(context);
		abs_top_left.setTag("topleft");
		abs_top_left.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		abs_top = new AbsoluteLayout(context);
		abs_top.setTag("top");
		abs_top.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		abs_left = new AbsoluteLayout(context);
		abs_left.setTag("left");
		abs_left.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		abs_body = new AbsoluteLayout(context);
		abs_body.setTag("reportBody");
		abs_body.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		abs_bottom = new AbsoluteLayout(context);
		abs_bottom.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}


	class HrefOnClickListener implements View.OnClickListener {

		String h = "";

		public HrefOnClickListener(String href) {
			this.h = href;
		}

		@Override
        public void onClick(View v) {
			// Map links pass the real value (the address), since their text is an icon glyph;
			// other links pass the displayed text.
			int[] loc = { v.getLeft(), v.getTop(), v.getWidth(), v.getHeight() };
			NormalInputReport temp = (NormalInputReport) v;
			String tempValue;
			if ("http://mapLocate".equals(h)) {
				tempValue = temp.getRealValue();
			} else {
				tempValue = temp.getText().toString();
			}
			hrefTo(h, loc, tempValue);

		}
	}

	@SuppressWarnings("deprecation")
	private void hrefTo(String h, int[] loc, String cellValue) {
		// phone and email open a popup with actions, the map link opens the map activity, and
		// every other value goes to the manager. In the built-in demo only http links or links
		// with an asset file named link + ".txt" are followed.
		if ("phone".equalsIgnoreCase(h.trim())) {
			if (QueryStyleTool.getInstance().isCall(context)) {
				linkPopMenu(1, cellValue);
			} else {
				Toast.makeText(context, "该设备不支持打电话发短信！", Toast.LENGTH_SHORT).show();
			}
		} else if ("email".equalsIgnoreCase(h.trim())) {
			linkPopMenu(2, cellValue);
		} else if ("http://mapLocate".equalsIgnoreCase(h.trim())) {
			Intent intent = new Intent(context, QueryStyleMapActivity.class);
			intent.putExtra("address", cellValue);
			intent.putExtra("entryform", "href"); 
			context.startActivity(intent);
		} else {
			if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_INNER_DEMO) {
				if (h.indexOf("http://") != -1) {
					manager.href(h);
				} else if ("LOCALDEMOLINK".equals(h)) {
					Toast.makeText(context, "该连接需要连接服务器,在内置演示中不能访问", Toast.LENGTH_SHORT).show();
				} else {
					Boolean b = OffLineManager.hasAssetsDir(context, h + ".txt");
					if (b) {
						manager.href(h);
					} else {
						Toast.makeText(context, "该连接需要连接服务器,在内置演示中不能访问", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				manager.href(h);
			}
		}
	}

	/**
	 * Type 1 offers dial and SMS, type 2 mail, and type 3 camera or gallery; every type ends with
	 * a cancel button. The popup is shown before its buttons are added, so its content fills in
	 * after showing.
	 */
	private void linkPopMenu(final int type, final String value) {
		final Activity activity = this.context;
		// 新建弹窗按钮菜单组
		LinearLayout rl = new LinearLayout(context);
		rl.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		switch (type) {
		case 1: // 电话
			rl.setOrientation(LinearLayout.VERTICAL);
			rl.setBackgroundColor(0xffeeeeee);
			linkPopWindow = new PopupWindow(rl);
			linkPopWindow.setWidth(LayoutParams.FILL_PARENT);
			linkPopWindow.setHeight(LayoutParams.WRAP_CONTENT);
			// A background drawable is set so that touches outside the popup dismiss it.
			linkPopWindow.setBackgroundDrawable(new BitmapDrawable());
			linkPopWindow.setOutsideTouchable(true);
			linkPopWindow.setFocusable(true);
			linkPopWindow.setAnimationStyle(GeeznResourceInflater.getResourceIDByValue(context, "style", "mypopwindow_anim_style"));
			linkPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
				}

			});
			// A negative y offset lifts the popup onto the report. The two-button menus use -205
			// and the one-button menu -130, with a further 50 dp when homeForward is set.
			int yoff = -205;
			if (manager.homeForward) {
				yoff = -205 - DipUtil.dip2px(context, 50);
			}
			linkPopWindow.showAsDropDown(reportView, 0, yoff);
			// 拨打电话按钮
			Button callButton = new Button(context);
			LinearLayout.LayoutParams call = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
					DipUtil.dip2px(context, 48), 1);
			call.setMargins(20, 20, 20, 20);
			callButton.setLayoutParams(call);
			callButton.setBackgroundDrawable(QueryStyleTool.getInstance().draw9patch(context,
					"otherImage/gez_callbuttonbg_blue.9.png"));
			callButton.setText("拨打电话");
			callButton.setTextSize(20);
			callButton.setTextColor(0xffffffff);
			callButton.setPadding(20, 10, 10, 10);
			callButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			callButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse("tel:" + value);
					// ACTION_DIAL only fills in the dialer; the user still places the call.
					Intent it = new Intent(Intent.ACTION_DIAL, uri);
					activity.startActivity(it);
				}
			});

			// 发送短信按钮
			Button messageButton = new Button(context);
			LinearLayout.LayoutParams message = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
					DipUtil.dip2px(context, 48), 1);
			message.setMargins(20, 0, 20, 20);
			messageButton.setLayoutParams(message);
			messageButton.setBackgroundDrawable(QueryStyleTool.getInstance().draw9patch(context,
					"otherImage/gez_callbuttonbg_blue.9.png"));
			messageButton.setText("发送短信");
			messageButton.setTextSize(20);
			messageButton.setTextColor(0xffffffff);
			messageButton.setPadding(20, 10, 10, 10);
			messageButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			messageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse("smsto:" + value);
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					it.putExtra("sms_body", "");
					activity.startActivity(it);
				}
			});

			rl.addView(callButton);
			rl.addView(messageButton);
			break;
		case 2: // 邮件
			rl.setOrientation(LinearLayout.VERTICAL);
			rl.setBackgroundColor(0xffeeeeee);
			linkPopWindow = new PopupWindow(rl);
			linkPopWindow.setWidth(LayoutParams.FILL_PARENT);
			linkPopWindow.setHeight(LayoutParams.WRAP_CONTENT);
			linkPopWindow.setBackgroundDrawable(new BitmapDrawable());
			linkPopWindow.setOutsideTouchable(true);
			linkPopWindow.setFocusable(true);
			linkPopWindow.setAnimationStyle(GeeznResourceInflater.getResourceIDByValue(context, "style", "mypopwindow_anim_style"));
			linkPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
				}

			});
			int yoff1 = -130;
			if (manager.homeForward) {
				yoff1 = -130 - DipUtil.dip2px(context, 50);
			}
			linkPopWindow.showAsDropDown(reportView, 0, yoff1);
			// 邮件按钮
			Button emailButton = new Button(context);
			LinearLayout.LayoutParams email = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
					DipUtil.dip2px(context, 48), 1);
			email.setMargins(20, 20, 20, 20);
			emailButton.setLayoutParams(email);
			emailButton.setBackgroundDrawable(QueryStyleTool.getInstance().draw9patch(context,
					"otherImage/gez_callbuttonbg_blue.9.png"));
			emailButton.setText("发送邮件");
			emailButton.setTextSize(20);
			emailButton.setTextColor(0xffffffff);
			emailButton.setPadding(20, 10, 10, 10);
			emailButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			emailButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent email = new Intent(Intent.ACTION_SEND);
					email.setType("plain/text");
					String[] emailReciver = { value };
					String emailSubject = "";
					String emailBody = "";
					email.putExtra(android.content.Intent.EXTRA_EMAIL, emailReciver);
					email.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
					email.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
					// 调用系统的邮件系统
					activity.startActivity(Intent.createChooser(email, "请选择邮件发送软件"));
				}
			});
			rl.addView(emailButton);
			break;

		case 3: // 发送照片
			rl.setOrientation(LinearLayout.VERTICAL);
			rl.setBackgroundColor(0xffeeeeee);
			linkPopWindow = new PopupWindow(rl);
			linkPopWindow.setWidth(LayoutParams.FILL_PARENT);
			linkPopWindow.setHeight(LayoutParams.WRAP_CONTENT);
			linkPopWindow.setBackgroundDrawable(new BitmapDrawable());
			linkPopWindow.setOutsideTouchable(true);
			linkPopWindow.setFocusable(true);
			linkPopWindow.setAnimationStyle(GeeznResourceInflater.getResourceIDByValue(context, "style", "mypopwindow_anim_style"));
			linkPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
				}

			});
			int yoff2 = -205;
			if (manager.homeForward) {
				yoff2 = -205 - DipUtil.dip2px(context, 50);
			}
			linkPopWindow.showAsDropDown(reportView, 0, yoff2);
			// 拍照按钮
			Button photograph = new Button(context);
			LinearLayout.LayoutParams photoLP = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
					DipUtil.dip2px(context, 48), 1);
			photoLP.setMargins(20, 20, 20, 20);
			photograph.setLayoutParams(photoLP);
			photograph.setBackgroundDrawable(QueryStyleTool.getInstance().draw9patch(context,
					"otherImage/gez_callbuttonbg_blue.9.png"));
			photograph.setText("拍照");
			photograph.setTextSize(20);
			photograph.setTextColor(0xffffffff);
			photograph.setPadding(20, 10, 10, 10);
			photograph.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			photograph.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					// The engine registers with the photo bridge before the activity starts;
					// request codes 1 (camera) and 2 (gallery) select the branch in
					// onResultActivity.
					PhoteCallBridge bridge = PhoteCallBridge.getInstance();
					bridge.setOnMethodCallback(NormalInputReportEngine.this);
					activity.startActivityForResult(intent, 1);
				}
			});
			// 相册选择按钮
			Button albumSelection = new Button(context);
			LinearLayout.LayoutParams albumLP = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
					DipUtil.dip2px(context, 48), 1);
			albumLP.setMargins(20, 0, 20, 20);
			albumSelection.setLayoutParams(albumLP);
			albumSelection.setBackgroundDrawable(QueryStyleTool.getInstance().draw9patch(context,
					"otherImage/gez_callbuttonbg_blue.9.png"));
			albumSelection.setText("从相册选择");
			albumSelection.setTextSize(20);
			albumSelection.setTextColor(0xffffffff);
			albumSelection.setPadding(20, 10, 10, 10);
			albumSelection.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			albumSelection.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					PhoteCallBridge bridge = PhoteCallBridge.getInstance();
					bridge.setOnMethodCallback(NormalInputReportEngine.this);
					activity.startActivityForResult(intent, 2);
				}
			});

			rl.addView(photograph);
			rl.addView(albumSelection);
			break;
		}
		// 取消按钮
		Button cancelButton = new Button(context);
		LinearLayout.LayoutParams cancelLP = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				DipUtil.dip2px(context, 48), 1);
		cancelLP.setMargins(20, 0, 20, 20);
		cancelButton.setLayoutParams(cancelLP);
		cancelButton.setBackgroundResource(GeeznResourceInflater.getResourceIDByValue(context, "drawable", "gez_check_update"));
		cancelButton.setText("取消");
		cancelButton.setTextSize(20);
		cancelButton.setTextColor(0xff444444);
		cancelButton.setPadding(20, 10, 10, 10);
		cancelButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				linkPopWindow.dismiss();
			}
		});
		rl.addView(cancelButton);
	}

	public void setLeftPadding(int _leftPadding) {
		leftPadding = _leftPadding;
	}

	// 画外部报表
	public FCReport drawFCReport(JSONObject jso, int[] location) {
		Hashtable<String, Object> hashtable = lineAttribute(jso);
		FCReport fr = new FCReport(context, hashtable);
		fr.setLocation(location[0], location[1], location[2], location[3]);
		return fr;
	}

	/**
	 * fcURL must hold two parts joined by "+": the chart data name and the chart type; with no
	 * "+", indexing the second part throws. The pixel size is converted to density-independent
	 * units, so w 480 at density 240 gives 320. Online, a form is posted to the host; offline, a
	 * local HTML page is built; in the built-in demo nothing is loaded here.
	 */
	private void fcReportSizeChanger(FCReport fcr, int w, int h) {
		JSONObject cellJson = fcr.cellJson;
		String xmlAndSwfName = cellJson.optString("fcURL");
		String fcData = cellJson.optString("fcData");
		String[] fcInfoArray = xmlAndSwfName.split("\\+");
		fcr.setHorizontalScrollBarEnabled(false);
		fcr.setVerticalScrollBarEnabled(false);
		fcr.getSettings().setJavaScriptEnabled(true);
		fcr.getSettings().setPluginsEnabled(true);
		fcr.refreshPlugins(true);
		float viewWidth = (float) (w * 160 / ReportProperty.getInstance()
				.getDeviceDensity() * 1.0);
		float viewHeight = (float) (h * 160 / ReportProperty.getInstance()
				.getDeviceDensity() * 1.0);
		if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_ONLINE) {
			String requestUrl = LoginActivity.hostURL + "/mis2/geeznmobile/FCWebView.jsp";
			StringBuilder postData = new StringBuilder();
			postData.append("FcDataXML=" + fcInfoArray[0]);
			postData.append("&FCType=" + fcInfoArray[1]);
			postData.append("&w=" + viewWidth);
			postData.append("&h=" + viewHeight);
			postData.append("&fcData=" + fcData);
			fcr.postUrl(requestUrl, EncodingUtils.getBytes(postData.toString(), "UTF-8"));

		} else if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_OFFLINE) {
			StringBuilder chartInfo = new StringBuilder();
			chartInfo.append("{\"host\":\"" + manager.getAppPath() + "\",");
			chartInfo.append("\"w\":\"" + viewWidth + "\",");
			chartInfo.append("\"h\":\"" + viewHeight + "\",");
			chartInfo.append("\"swf\":\"" + fcInfoArray[1] + "\",");
			chartInfo.append("\"fcData\":\"" + fcData + "\"}");
			fcr.getSettings().setDefaultTextEncodingName("UTF-8");
			String data = OffLineManager.offLine_getFlashChartHtml(chartInfo.toString());

			fcr.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
		}
	}

	/**
	 * Four white line styles keyed TOP_LINE, LIFE_LINE, BOTTOM_LINE and RIGHT_LINE; jso is not
	 * read.
	 */
	public Hashtable<String, Object> lineAttribute(JSONObject jso) {
		Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
		for (int i = 0; i < 4; i++) {
			LineStyle ls = new LineStyle();
			int color = Color.parseColor("#FFFFFF");
			ls.setLineColor(color);
			if (i == 0) {
				hashtable.put("TOP_LINE", ls);
			}
			if (i == 1) {
				hashtable.put("LIFE_LINE", ls);
			}
			if (i == 2) {
				hashtable.put("BOTTOM_LINE", ls);
			}
			if (i == 3) {
				hashtable.put("RIGHT_LINE", ls);
			}
		}
		return hashtable;
	}

	/**
	 * Opens the picker for the clicked cell's eS after hiding the keyboard. It records the cell in
	 * editText and puts its current real value into the inner edit text's tag.
	 */
	private class nirOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			editText = (NormalInputReport) v;
			int es = editText.geteS();
			editText.getEditText().setTag(editText.getRealValue());
			switch (es) {
			case 2:
			case 5:{//下拉静态
				String code = "";
				String disp = "";
				int isMulti = 0;
				try {
					JSONObject jsonObject = new JSONObject(new String(Base64Util.decode(editText.geteC())));
					code = jsonObject.getString("code");
					disp = jsonObject.getString("disp");
					isMulti = jsonObject.getInt("isMulti");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				/**
				 * code必须与disp一一对应
				 */
				String[] codeDatas = code.split(",");
				String[] showDatas = disp.split(",");
				List<String> listItems = new ArrayList<String>();
				List<String> realItems = new ArrayList<String>();
				for (int i = 0; i < showDatas.length; i++) {
					if (!listItems.contains(showDatas[i])) {
						listItems.add(showDatas[i]);
						realItems.add(codeDatas[i]);
					}
				}
				
				if (listItems.size() <= 8 && realItems.size() <= 8) {
					new OptionsPoint8View(context,isMulti, editText, realItems, listItems);
				} else {
					new NewQueryStyleList(context, editText, "list");
				}
				break;
			}
			case 3:{//动态
				String ec = new String(Base64Util.decode(editText.geteC()));
				try {
					Log.d(TAG, "下拉数据集:" + ec);	
					JSONObject json = new JSONObject(ec);
					// A dataset description with beanName loads its options asynchronously
					// ("dropds"); otherwise the list picker gets them synchronously.
					if (json.has("beanName")) {
						Log.d(TAG, "下拉数据集:异步请求数据");	
						new NewQueryStyleList(context, editText, "dropds");
					} else {
						Log.d(TAG, "下拉数据集:同步请求数据");	
						new NewQueryStyleList(context, editText, "list");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			case 6:// 日历
				new NewQueryStyleCalendar(context, editText);
				break;
			case 7://图片
				// Only picture cells with ident 0 or 1 open the camera and gallery popup.
				if (editText.getCellIdent() == 0 || editText.getCellIdent() == 1) {
					linkPopMenu(3, "");
				}
				break;
			case 8://联动
				new NewQueryStyleMoreTree(context, editText);
				break;
			case 101:
				// The engine registers with the map bridge so that doMethod receives the picked
				// location. For a real value "B3=addr", only the text after the last "=" is passed
				// as the address.
				ActivityCallBridge bridge = ActivityCallBridge.getInstance();
				bridge.setOnMethodCallback(NormalInputReportEngine.this);
				Intent intent = new Intent(context, QueryStyleMapActivity.class);
				String realValue = editText.getRealValue();
				if (realValue.contains("=")) {
					realValue = realValue.substring(realValue.lastIndexOf("=") + 1, realValue.length());
					Log.d(TAG, "地图风格-使用＝解析：" + realValue);
				}
				intent.putExtra("address", realValue);
				intent.putExtra("entryform", "input"); 
				context.startActivity(intent);
				break;
			}

		}
	}

	@Override
	public void doMethod(String va) {
		Log.d(TAG, "doMethod:" + va + "--" + editText.getRealValue().toString());
		String cVa = editText.getRealValue();
		// For a real value of the form "cellName=...", the named cell also receives the returned
		// value, and the map cell keeps naming it for the next pick.
		if (!"".equals(cVa)&&cVa.contains("=")) {
			// Example: real value "B3=old" and va "addr" set B3 to "addr", and this cell's real
			// value becomes "B3=addr". The part before "=" must be a key in nirTable.
			String[] cVas = cVa.split("=");
			NormalInputReport nr = nirTable.get(cVas[0]);
			nr.setRealValue(va);
			nr.setText(va);
			va = cVas[0] + "=" + va;
		}
		
		editText.setRealValue(va);
		editText.getRootView().invalidate();
		
	}

	@Override
	public void onResultActivity(int requestCode, int resultCode, Intent data) {
		// A cancelled or empty result (request code 0 or no intent) changes nothing. Otherwise the
		// popup is closed before the image is read.
		if (requestCode == 0 || data == null) {
			return;
		}
		linkPopWindow.dismiss();

		try {
			ContentResolver cr = context.getContentResolver();
			if (requestCode == 1) {
				if(data != null) {
	                //从intent中获取mImageCaptureUri
	                Uri mImageCaptureUri = data.getData();
	                if(mImageCaptureUri != null) {
	                	RepPicture(cr, mImageCaptureUri);
	                }
	                else {
	                    // 从intent中获取bitmap数据
	                    Bundle extras = data.getExtras();
	                    if(extras != null) {
	                        Bitmap image = extras.getParcelable("data");
	                        if(image != null) {
	                        	editText.setImage(new BitmapDrawable(image));
	                        	cellIamgeMap.put(editText.getTag().toString(), editText);
	                        }
	                    }
	                }
	            }
			} else if (requestCode == 2) {
				Uri uri = data.getData();
				RepPicture(cr, uri);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes twice: first only the bounds, then the image. The stream is reopened because the
	 * first pass consumes it. The sample size is the larger of the height and width ratios between
	 * image and cell, used only when one of them exceeds 1; for example, a 2000x1000 picture in a
	 * 200x100 cell gives 10.
	 */
	private void RepPicture(ContentResolver cr, Uri uri) throws FileNotFoundException {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		
		InputStream boundsStream = cr.openInputStream(uri);
		try {
			BitmapFactory.decodeStream(boundsStream, null, opt);
		} finally {
			closeStream(boundsStream);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();	
		int yRatio = (int) Math.ceil(opt.outHeight / editText.getH());
        int xRatio = (int) Math.ceil(opt.outWidth / editText.getW());
        if (yRatio > 1 || xRatio > 1){
            if (yRatio > xRatio) {
            	options.inSampleSize = yRatio;
            }else {
            	options.inSampleSize = xRatio;
            }
		}
		
		// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		Bitmap bitmap1;
		InputStream imageStream = cr.openInputStream(uri);
		try {
			bitmap1 = BitmapFactory.decodeStream(imageStream, null, options);
		} finally {
			closeStream(imageStream);
		}
		editText.setImage(new BitmapDrawable(bitmap1));
		cellIamgeMap.put(editText.getTag().toString(), editText);
	}

	/**
	 * Accepts null and only prints a failing close, so the finally blocks in RepPicture never
	 * throw from here.
	 */
	private static void closeStream(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 显示离线录入的数据
	 * @param inputData 采集数据
	 */
	public void showOfflineInputData(final String inputData) {
		/**
		 * inputData格式说明
		 * cellName=cellValue(;cellName=cellValue)&&imageCellName(,imageCellName)
		 */
		String[] datas = inputData.split("&&");
		// Input is the getUpdata format. Each pair is split at its first '=', so values must not
		// contain ';'. Surrounding quotes are stripped.
		String cellDatas = datas[0];
		// Example: A1="5";B2="x=y" gives A1 -> 5 and B2 -> x=y.
		String[] cellDataArray = cellDatas.split(";");
		int len = cellDataArray.length;
		JSONObject cellDataObj = new JSONObject();
		for (int i = 0; i < len; i++) {
			String cellData = cellDataArray[i];
			String[] keyvalue = cellData.split("=", 2);
			if (keyvalue.length < 2) {
				continue;
			}
			String cellName = keyvalue[0];
			String cellValue = keyvalue[1];
			
			if (cellValue.startsWith("\"")) {
				cellValue = cellValue.substring(1);
			}
			if (cellValue.endsWith("\"")) {
				cellValue = cellValue.substring(0, cellValue.length()-1);
			}
			try {
				cellDataObj.put(cellName, cellValue);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// The input must contain "&&", or datas[1] throws.
		String s = datas[1];
		
		// Every input cell is overwritten; a cell missing from the data gets "" from optString.
		// Special views are not restored.
		Set<Map.Entry<String,NormalInputReport>> entrySet = nirTable.entrySet();
		Iterator<Map.Entry< String,NormalInputReport >> iter = entrySet.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, NormalInputReport> entry = iter.next();
			String cellName = entry.getKey();
			NormalInputReport cellUI = entry.getValue();
			String cellValue = cellDataObj.optString(cellName);
			cellUI.setText(cellValue);
			cellUI.setRealValue(cellValue);
		}
	}
}

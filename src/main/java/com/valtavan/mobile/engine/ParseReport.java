/*
 * Turns one JSON report template into a tree of Android views and wires up their scrolling and
 * link taps. The constructor reads the template's column array, row array and property table and
 * builds the scroll containers. drawEngine then walks every row and column, converts each size to
 * pixels and sorts each cell into one of four zones: top-left, top, left or body. The zone is
 * chosen by the row and column type codes. Each zone is drawn by draw, which picks a view kind per
 * cell and hands spanned cells to doMerge, and is then wrapped in a scroll container that the
 * frame methods size from topHeight and leftWeidth. dealTouchEvent keeps the top band and body in
 * step horizontally and the left band and body in step vertically, while hrefTo and onClick handle
 * link and image taps.
 */
package com.valtavan.mobile.engine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ScrollView;
import android.widget.Toast;

import com.valtavan.mobile.SyncViewBar.SyncHorizontalScrollView;
import com.valtavan.mobile.SyncViewBar.SyncScrollView;
import com.valtavan.mobile.component.ZoomImageView;
import com.valtavan.mobile.image.LoadImage;
import com.valtavan.mobile.report.CorssReport;
import com.valtavan.mobile.report.FCReport;
import com.valtavan.mobile.report.ImageReport;
import com.valtavan.mobile.report.OffLineManager;
import com.valtavan.mobile.report.QueryStyleMapActivity;
import com.valtavan.mobile.report.QueryStyleTool;
import com.valtavan.mobile.report.ReportViewManager;
import com.valtavan.mobile.report.SpecialButtonView;
import com.valtavan.mobile.report.SpecialIconView;
import com.valtavan.mobile.report.SpecialInfoView;
import com.valtavan.mobile.report.SpecialPicView;
import com.valtavan.mobile.report.SpecialStarsView;
import com.valtavan.mobile.report.SpecialStockorPercentView;
import com.valtavan.mobile.report.SpecialSwitchView;
import com.valtavan.mobile.report.SpecialTabView;
import com.valtavan.mobile.report.SpecialTwoCheckView;
import com.valtavan.mobile.report.TextReport;
import com.valtavan.mobile.report.WebViewReport;
import com.valtavan.mobile.style.LineStyle;
import com.valtavan.mobile.style.ReportStyle;
import com.valtavan.mobile.style.ViewStyle;
import com.valtavan.mobile.util.GeeznLog;
import com.valtavan.mobile.util.IconFontUtil;
import com.valtavan.mobile.util.ResolutionConvert;
import com.ixrotor.mobile.group.utils.CommonPropUtil;
import com.ixrotor.mobile.service.ReportProperty;
import com.ixrotor.mobile.util.Base64Util;
import com.ixrotor.mobile.util.DipUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener of image cells that have no link, so onClick here opens the
 * tapped image in a popup.
 */
public class ParseReport implements OnClickListener {
	private static final String TAG = "ParseReport";
	
	private AbsoluteLayout abs_top_left;
	private AbsoluteLayout abs_top;
	private AbsoluteLayout abs_left;
	private AbsoluteLayout abs_body;
	private AbsoluteLayout abs_bottom;
	private AbsoluteLayout abs_all;
	/**
	 * Only FCReport chart views are put here, by draw and doMerge, each keyed to the layout it was
	 * added to.
	 */
	private Map<WebView, AbsoluteLayout> flashCharts = new HashMap<WebView, AbsoluteLayout>();// 存放当前界面包含的所有WebView对象及其所在的容器对象
	private ReportViewManager manager = null;
	private String host = null;
	private List<Bitmap> allBitmaps = new ArrayList<Bitmap>();//存放生成的bitmap对象
	
	private Activity context = null;
	
	/**
	 * Assigned only in onClick, so dismissPopupWindow assumes an image popup has already been
	 * shown.
	 */
	private PopupWindow pop;

	/**
	 * Only leftPadding has a setter; call it before drawEngine, because the frame methods read
	 * these paddings when they size the zone containers.
	 */
	private int topPadding = 0;
	private int leftPadding = 0;
	private int bottomPadding = 0;
	private int rightPadding = 0;

	private int reportViewWidth =  0; // report_view界面可显示宽度
	private int reportViewHeight = 0; // report_view界面可显示高度

	// 计算固定头尾部分的参数
	int topHeight = 0;
	/**
	 * Reset to 0 at the start of each non-skipped row and increased by each column typed -80, so
	 * it ends up holding the left-zone width counted on the last row walked.
	 */
	int leftWeidth = 0;
	/**
	 * Subtracted from the body height in getnewBodyFrame.
	 */
	int bottonHeight = 0;

	String vs = ""; // 模板分区数
	String rIUrl = ""; // 报表背景图片地址
	String ft = ""; // 数据字体
	int row = 0; // 行数
	int col = 0; // 列数
	/**
	 * drawEngine copies these into its own cursors and returns the x cursor to tempX at the start
	 * of every row.
	 */
	int tempX = 0; // 单元格绘制开始的x坐标
	int tempY = 0; // 单元格绘制开始的y坐标
	boolean messageIsNotPopUp = true; // 短信收件人是否是第一次跳出
	
	/**
	 * Keyed by "row_col" from the cell's own position, e.g. "3_2", and rebuilt on each drawEngine
	 * call.
	 */
	private Map<String, ViewStyle> bodyPosViewMap = new HashMap<String, ViewStyle>();

	/**
	 * Left-zone box written by getnewLeftFrame; it is public so other code can read where the left
	 * band sits.
	 */
	public int sv_left_x = 0;
	public int sv_left_y = 0;
	public int sv_left_w = 0;
	public int sv_left_h = 0;
	
	/**
	 * Replaced by each linkPopMenu call; the cancel button dismisses whichever popup is current.
	 */
	private PopupWindow linkPopWindow = null;

	/**
	 * Body-zone box written by getnewBodyFrame; sv_body is given the same box.
	 */
	public int hsv_body_x = 0;
	public int hsv_body_y = 0;
	public int hsv_body_w = 0;
	public int hsv_body_h = 0;

	private SyncHorizontalScrollView hsv_top;

	/**
	 * The body scrolls on both axes because abs_body sits inside sv_body, which sits inside this
	 * horizontal view.
	 */
	public SyncHorizontalScrollView hsv_body;

	private SyncScrollView sv_body;

	public SyncScrollView sv_left;

	private ScrollView sv_top_left;
	JSONObject reportHome;
	JSONArray colArray;
	JSONArray rowArray;
	JSONObject rPropTable;
	/**
	 * Scale factor applied to font sizes in the attribute setters, e.g. font 12 at 1.5 gives 18px.
	 */
	double roportionally;
	ResolutionConvert resoluctionConvert;

	/**
	 * @param reportViewWidth
	 *            reportview 的屏幕可用宽度
	 * @param reportViewHeight
	 *            reportview 的屏幕可用高度
	 * @param isReportHome
	 *            标志是否是首次显示界面
	 */
	public ParseReport(Activity context, double roportionally, JSONObject reportHome,
			int reportViewWidth, int reportViewHeight, Boolean isReportHome,
			ReportViewManager manager, String host) {
		this.manager = manager;
		this.context = context;
		this.host = host;
		resoluctionConvert = new ResolutionConvert(roportionally);
		this.reportHome = reportHome;
		this.reportViewWidth = reportViewWidth;
		this.reportViewHeight = reportViewHeight;
		this.roportionally = roportionally;
		// The zone layouts must exist before drawEngine draws into them.
		initAbs();
		
		hsv_top = new SyncHorizontalScrollView(context, isReportHome);
		hsv_body = new SyncHorizontalScrollView(context, isReportHome);
		sv_body = new SyncScrollView(context, isReportHome);
		sv_left = new SyncScrollView(context, isReportHome);
		sv_top_left = new ScrollView(context);
		
		// One flag turns off scroll bars and fading edges on all five containers.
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
	        
		
		// rBackImg is read after rIUrl, so it wins when a template has both keys; if either read
		// fails, rIUrl stays "".
		try{
			if(reportHome.has("rIUrl")){
				rIUrl = reportHome.getString("rIUrl");
			}
			if(reportHome.has("rBackImg")){//与在线报表"键名不一致"
				rIUrl = reportHome.getString("rBackImg");
			}
		}catch(JSONException e){
		}
		
		// All reads share one try, so the first missing key leaves every later field at its
		// default; for example, with no "cs" both col and row stay 0 and drawEngine draws no
		// cells.
		try {
			vs = reportHome.getString("vs");
			ft = reportHome.getString("ft");
			colArray = reportHome.getJSONArray("cs");
			col = colArray.length();
			// Row objects are nested one level deeper, under rs.rs.
			rowArray = reportHome.getJSONObject("rs").getJSONArray("rs");
			row = rowArray.length();
			rPropTable = reportHome.getJSONObject("rProp");
		} catch (JSONException e) {
		}
		
		// This must come after the four synced scroll views are created, because it attaches
		// listeners to them.
		dealTouchEvent();
	}


	// 解析模板并画出报表
	private AbsoluteLayout draw(AbsoluteLayout abs,
			List<ReportStyle> rsList, int beginX, int beginY) { // beginX:origin通过x轴偏移后的起点
		
		// Draws one zone, shifting every location so that the first cell in rsList lands at
		// (beginX, beginY). For example, a first cell at (0,120) and another at (80,150), drawn
		// with begin (0,0), put the second at (80,30). Cells with a row or column span above 1 are
		// saved with their shifted location and drawn last by doMerge. Every other cell takes the
		// first matching branch: special effect, image, chart URL, graph, background image,
		// foreground image, or plain text.
		GeeznLog.log(GeeznLog.INFO, "[ParseReport][draw]");
		
		TextReport tr = null;
		WebViewReport wvr = null;
		ImageReport ir = null;
		CorssReport cr = null;
		FCReport fr = null;
		int oldX = 0;
		int oldY = 0;
		List<ReportStyle> mergeList = new ArrayList<ReportStyle>();
		if (rsList != null) {
			// Needs at least one cell; drawEngine only calls draw for non-empty lists.
			int[] oldLoc =  rsList.get(0).getLocation();
			oldX = oldLoc[0];
			oldY = oldLoc[1];
		}
		for (int i = 0; i < rsList.size(); i++) {
			boolean isBottomBg = false;
			ReportStyle rs = rsList.get(i);
			int[] loc =  rs.getLocation();
			loc[0] = loc[0] - oldX + beginX;
			loc[1] = loc[1] - oldY + beginY;

			ViewStyle vs = rs.getVs();
			String sSty = vs.getSSty();
			// Spanned cells are not drawn here.
			if(vs.getRowSpan()>1||vs.getColSpan()>1){
				mergeList.add(new ReportStyle(vs , loc));
			}else{
				if (sSty != null) {
					specialView(rs,abs);
				} else if (!"".equals(vs.getiUrl()) && vs.getiUrl() != null
						&& vs.getFcUrl() == null
						&& rs.getVs().getGraph() == null) {
	
					// An image with an empty href opens the zoom popup through this class's
					// onClick; a non-empty href goes to hrefTo with the cell's value.
					ir = drawDefultImageReport(vs, loc);
					String href = rs.getVs().getHref();
					if ("".equals(href)) {
						ir.setOnClickListener(this); 
					} else {
						ir.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								hrefTo(href,loc,vs.getValue());
							}
						});
					}
					// Colors may come without a leading '#', so one is added before parsing, e.g.
					// "FF0000" becomes "#FF0000".
					if(!"".equals(vs.getBackgroundColor())){
						String bgcStr = vs.getBackgroundColor();
						if(!bgcStr.startsWith("#")){
							bgcStr = "#" + bgcStr;
						}
						ir.setBackgroundColor(Color.parseColor(bgcStr));
					}
				} else if (!"".equals(vs.getFcUrl()) && vs.getFcUrl() != null) {
					fr = drawFCReport(vs, loc);
				} else if (!"".equals(rs.getVs().getGraph()) && rs.getVs().getGraph() != null){
					fr = drawFCReport(rs.getVs(), rs.getLocation());
				} else if (!"".equals(vs.getbImg()) && vs.getbImg() != null) {
						// isBottomBg makes the re-add step below put the image first and the text
						// after it, so the text sits on top of the picture.
						isBottomBg = true;
						ir = drawBackGroundImageReport(vs, loc, vs.getbImg());
						ir.requestLayout(); 
						 
						abs.removeView(ir); 
						abs.addView(ir);
	
					// Diagonal style 80 means plain content: a WebView for data types -58 and -56,
					// otherwise a TextReport.
					if (vs.getDiagonalStyle() == 80) { // 绘制斜线和文字
						if(vs.getDateType() == -58 || rs.getVs().getDateType() == -56){
							wvr = drawDefultWebViewReport(vs,loc,rs.getVs().getDateType());
						}else{
						tr = drawDefultTextReport(vs, loc);
							tr.bringToFront();
						abs.addView(tr);
						abs.bringChildToFront(tr); 
						}
					}
					// Diagonal styles 83 and 0 draw a CorssReport, the header cell with a slanted
					// line.
					if (vs.getDiagonalStyle() == 83 || vs.getDiagonalStyle() == 0) { // 绘制斜线和文字
						cr = drawCrossTextReport(vs, loc);
					}
				} else if (!"".equals(vs.getfImg()) && vs.getfImg() != null) {
					if (vs.getDiagonalStyle() == 80) { // 绘制斜线和文字
						tr = drawDefultTextReport(vs, loc);
					}if (vs.getDiagonalStyle() == 83 || vs.getDiagonalStyle() == 0) { // 绘制斜线和文字
						cr = drawCrossTextReport(vs, loc);
					}
					tr.bringToFront();
					abs.addView(tr);
					abs.bringChildToFront(tr); 
					 
						ir = drawBackGroundImageReport(vs, loc, vs.getfImg()); 
						ir.requestLayout(); 
						
						abs.removeView(ir); 
						abs.addView(ir);  
	
				} else {//没有图片也没有fc图表
					if (vs.getDiagonalStyle() == 80) {
						if(vs.getDateType() == -58 || rs.getVs().getDateType() == -56){
							wvr = drawDefultWebViewReport(vs,loc,rs.getVs().getDateType());
						}else{
							tr = drawDefultTextReport(vs, loc);
						}
					}
					if (vs.getDiagonalStyle() == 83 || vs.getDiagonalStyle() == 0) {
						cr = drawCrossTextReport(vs, loc);
					}
				}
			}
			//绘制数据
				// 如果是从底图里那么直接显示在img层上
				if(isBottomBg){  
					// removeView followed by addView moves a view to the end of the child list, so
					// it draws over earlier children; the order of these blocks sets the stacking.
					if(ir != null){
						abs.removeView(ir);
						abs.addView(ir);
					}
					if(tr != null){
					abs.removeView(tr);
					// 0xFFFFFF as an int has alpha 0, so the text background becomes fully
					// transparent and the picture below shows through.
					tr.setBackgroundColor(0xFFFFFF);
					abs.addView(tr);
					} 
				}else{ 
					// Without a background image, the image view is stacked above the text.
					if(tr != null){
					abs.removeView(tr);
					abs.addView(tr);
					} 
					if(ir != null){
					abs.removeView(ir);
					abs.addView(ir);
					}
				}
				if(cr != null){
				abs.removeView(cr);
				abs.addView(cr);
				 
				}
				if(fr != null){
				abs.removeView(fr);
				abs.addView(fr);
				// Charts are recorded so that other code can reach each chart view and its
				// container.
				flashCharts.put(fr, abs);
				 
				}
				if(wvr != null){
				abs.removeView(wvr);
				abs.addView(wvr);
				}  
		}
		
		// Merged cells are added after all single cells, so they stack above them.
		return doMerge(mergeList,abs);
	}

	// 绘制一个空白单元格，用来绘制单元格边框
	private TextReport drawCellFrame(ViewStyle vs, int[] location) {
		// Only the borders and location are set and no text, so specialView can use this as the
		// backdrop behind a widget.
		Hashtable<String, Object> hashtable = lineAttribute(vs);
		TextReport tv = new TextReport(context, hashtable, location);
		return tv;
	}

	// 分区布置报表画法
	public AbsoluteLayout drawEngine(AbsoluteLayout abs) {
		// Builds the whole table from the template. Run it only after the paddings are set,
		// because the frame methods it calls read them together with the zone sizes gathered here.
		bodyPosViewMap.clear();
		bodyPosViewMap = new HashMap<String, ViewStyle>();
		
		List<ReportStyle> topList = new ArrayList<ReportStyle>();
		List<ReportStyle> liftList = new ArrayList<ReportStyle>();
		List<ReportStyle> bodyList = new ArrayList<ReportStyle>();
		List<ReportStyle> top_left_List = new ArrayList<ReportStyle>();
		
		// tX and tY are the top-left corner of the current cell; tX returns to tempX on each row
		// and tY moves down by each row's height.
		int tX = tempX;
		int tY = tempY;
		
		try {
			for (int r = 0; r < row; r++) {
				// Row height arrives as a decimal string, e.g. "20.5", and is converted to pixels.
				int y = ResolutionConvert.convert(Double.parseDouble(rowArray.getJSONObject(r)
						.getString("ht")));
				int rty = rowArray.getJSONObject(r).getInt("ty");
				boolean hasTop = false;
				// The top-row check comes before the skip, but a row typed -93 or -92 is never a
				// top row.
				if(rty==-95||rty==-96){
					hasTop = true;
					topHeight += y;
				}
				if(rty==-93||rty==-92){
					// Skipped rows do not advance tY either, so the rows after them move up by the
					// skipped height.
					continue;
				}
				leftWeidth = 0;
				for (int c = 0; c < col; c++) {

					JSONObject viewAttribute = rowArray.getJSONObject(r)
							.getJSONArray("cls").getJSONObject(c);
					
					//查询样式时根据具体选项修改指定报表属性
					viewAttribute = CommonPropUtil.getCellJsonObject(viewAttribute,rPropTable,"report_normal");
					
					ViewStyle vs = new ViewAttribute(viewAttribute).getViewStyle();
					// Key example: a cell at row 2, column 3 is stored under "2_3".
					bodyPosViewMap.put(vs.getRowPosition()+"_"+vs.getColPosition(), vs);
					
					int x = ResolutionConvert.convert(Double.parseDouble(colArray
							.getJSONObject(c).getString("w")));
					// Column width is converted the same way as row height, and columns typed -80
					// form the left zone.
					int cty = colArray.getJSONObject(c).getInt("ty");
					boolean hasLeft = false;
					if(cty==-80){
						hasLeft = true;
						leftWeidth += x;
					}
					// location is {x, y, width, height}. tX moves on before the blank check, so a
					// blank cell still takes up its width and is simply not drawn.
					int[] location = { tX, tY, x, y };
					tX += x;
					if(vs.isBlankCase())continue;
					// A top row meeting a left column goes to the top-left zone; for example, a
					// row typed -95 and a column typed -80 gives top-left.
					if(hasTop&&hasLeft){
						top_left_List.add(new ReportStyle(vs,location));
					}else if (hasTop) {
						topList.add(new ReportStyle(vs, location));
					} else if(hasLeft){
						liftList.add(new ReportStyle(vs,location));
					}else{
						bodyList.add(new ReportStyle(vs, location));
					}
				}
				tX = tempX;
				tY += y; 
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
		}
		// Each zone is drawn at (0,0) in its own layout and then wrapped and placed; the order of
		// addView on abs_all sets the stacking, with the body added last.
		if(top_left_List.size()>0){
			abs_top_left.setTag("topleft"); 
			draw(abs_top_left, top_left_List, 0, 0);
			getTopLeftFrame();
			abs_all.addView(sv_top_left);
			 
		}
		if(topList.size()>0){
			abs_top.setTag("top"); 
			draw(abs_top, topList, 0, 0);
			getnewTopFrame();
			abs_all.addView(hsv_top);
			 
		}
		if (liftList.size() > 0){
			abs_left.setTag("left"); 
			draw(abs_left, liftList, 0, 0);
			getnewLeftFrame();
			abs_all.addView(sv_left);
			 
		}
		if(bodyList.size()>0){
			draw(abs_body, bodyList, 0, 0);
			getnewBodyFrame();
			abs_all.addView(hsv_body);
		}
		
		// The report background image is loaded into the body layout.
		if (!rIUrl.equals("") && rIUrl != null) {
			LoadImage loadImage = new LoadImage();
			loadImage.loadImage(rIUrl, abs_body, (byte) 2, host);
		}
		
		return abs_all;
	}
	
	/**
	 * The box is capped at the available space: width is min(view width minus side paddings,
	 * leftWeidth) and height is min(view height minus top and bottom paddings, topHeight). For
	 * example, 720 wide with no padding and leftWeidth 150 gives 150, placed at (leftPadding,
	 * topPadding).
	 */
	public ScrollView getTopLeftFrame(){
		sv_top_left.setLayoutParams(new AbsoluteLayout.LayoutParams(
				reportViewWidth - leftPadding - rightPadding>leftWeidth?leftWeidth:reportViewWidth - leftPadding
						- rightPadding , 
				reportViewHeight - topPadding - bottomPadding>topHeight?topHeight:reportViewHeight - topPadding
						- bottomPadding , leftPadding, topPadding));
		sv_top_left.addView(abs_top_left);
		return sv_top_left;
	}
	
	/**
	 * The top band spans the width to the right of the left zone, e.g. 720 − 150 = 570 at x 150,
	 * and its height is capped at topHeight.
	 */
	public SyncHorizontalScrollView getnewTopFrame(){
		hsv_top.setLayoutParams(new AbsoluteLayout.LayoutParams(
				reportViewWidth - leftPadding - rightPadding - leftWeidth, 
				reportViewHeight - topPadding - bottomPadding>topHeight?topHeight:reportViewHeight - topPadding 
						- bottomPadding, leftPadding+leftWeidth, topPadding));
		hsv_top.addView(abs_top);
		return hsv_top;
	}

	/**
	 * The body fills what remains below the top band and right of the left band. For example, a
	 * 720×1280 view with topHeight 60, leftWeidth 150 and no padding gives 570×1220 at (150,60).
	 */
	public SyncHorizontalScrollView getnewBodyFrame() {
		hsv_body_x = leftPadding + leftWeidth;
		hsv_body_y = topPadding + topHeight;
		hsv_body_w = reportViewWidth - leftPadding - rightPadding - leftWeidth;
		hsv_body_h = reportViewHeight - topPadding - bottomPadding
				- topHeight - bottonHeight;

		hsv_body.setLayoutParams(new AbsoluteLayout.LayoutParams(hsv_body_w, hsv_body_h, hsv_body_x, hsv_body_y));
		sv_body.setLayoutParams(new AbsoluteLayout.LayoutParams(hsv_body_w, hsv_body_h, hsv_body_x, hsv_body_y));
		sv_body.addView(abs_body);
		hsv_body.addView(sv_body);

		return hsv_body;
	}

	/**
	 * The left band has its width capped like the top-left box and takes the full height below the
	 * top band.
	 */
	public SyncScrollView getnewLeftFrame() {
		sv_left_x = leftPadding;
		sv_left_y = topPadding + topHeight;
		sv_left_w = reportViewWidth - leftPadding - rightPadding>leftWeidth?leftWeidth:reportViewWidth - leftPadding - rightPadding;
		sv_left_h = reportViewHeight - topPadding - bottomPadding - topHeight;
		sv_left.setLayoutParams(new AbsoluteLayout.LayoutParams(sv_left_w, sv_left_h, sv_left_x, sv_left_y));
		sv_left.addView(abs_left);
		return sv_left;
	}
	
	// 滑动时同步顶端/主体、左侧/主体的滚动位置
	public void dealTouchEvent(){
		// Only single-finger ACTION_MOVE events copy the scroll offset: body to top and top to
		// body on x, body to left and left to body on y. Each listener returns false so the
		// touched view still scrolls itself. setScrollView is handed the partner view before
		// scrollTo is called.
		hsv_body.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_MOVE && event.getPointerCount()==1){
					hsv_body.setScrollView(hsv_top);
					hsv_top.scrollTo(hsv_body.getScrollX(), 0);
				}
				return false;
			}
		});
		hsv_top.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_MOVE && event.getPointerCount()==1){
					hsv_top.setScrollView(hsv_body);
					hsv_body.scrollTo(hsv_top.getScrollX(), 0);
				}
				return false;
			}
		});
		sv_body.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_MOVE && event.getPointerCount()==1){
					sv_body.setScrollView(sv_left);
					sv_left.scrollTo(0,sv_body.getScrollY());
				}
				return false;
			}
		});
		sv_left.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_MOVE && event.getPointerCount()==1){
					sv_left.setScrollView(sv_body);
					sv_body.scrollTo(0,sv_left.getScrollY());
				}
				return false;
			}
		});
	}
	
	//文本属性设置器，返回文本报表
	public TextReport textAttributeSeter(final TextReport tr, final ViewStyle vs, final int[] loc) {
		// Blank cells come back unstyled. HALIGN_ALIGN keeps the horizontal gravity so that the
		// vertical switch can OR it back in; without it, setGravity there would drop the
		// horizontal alignment.
		int HALIGN_ALIGN = 0;
		if(vs.isBlankCase()) return tr;
		 
		  if (vs.isUnderLine()) {// 如果是下划线
				tr.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		  }

		// The font color is parsed as hex with alpha forced to opaque, e.g. "3366CC" gives
		// 0xFF3366CC. It must fit in a positive int, so an eight-digit value with a high first
		// digit makes parseInt throw.
		int textColor = Integer.parseInt(vs.getFontColor(), 16) | 0xFF000000;
		tr.setTextColor(textColor);
		// The indent becomes left padding for left alignment and right padding for right
		// alignment; centered text gets none. An unknown code leaves the gravity unchanged and
		// HALIGN_ALIGN at 0.
		int indent = ResolutionConvert.convert(vs.getIndent());
		byte HorizontalAlign = vs.getHorizontalAlign();
		switch (HorizontalAlign) {
		case -48: // 左对齐
			HALIGN_ALIGN = Gravity.LEFT ;
			tr.setGravity(Gravity.LEFT);
			// 向右偏移量
			tr.setPadding(indent, 0, 0, 0);
			break;
		case -47: // 居中
			HALIGN_ALIGN = Gravity.CENTER_HORIZONTAL;
			tr.setGravity(Gravity.CENTER_HORIZONTAL);
			break;
		case -46: // 右对齐
			HALIGN_ALIGN = Gravity.RIGHT ;
			tr.setGravity(Gravity.RIGHT);
			// 向左偏移
			tr.setPadding(0, 0, indent, 0);
			break;
		}
              

		byte VerticalAlign = vs.getVerticalAlign();
		switch (VerticalAlign) {
		case -32: // 顶端
			tr.setGravity(Gravity.TOP|HALIGN_ALIGN);
			break;

		case -31: // 垂直居中
			tr.setGravity(Gravity.CENTER_VERTICAL|HALIGN_ALIGN);
			break;

		case -30: // 底端
			tr.setGravity(Gravity.BOTTOM|HALIGN_ALIGN);
			break;

		}

		// With a report background image, cells use 0x000000, which has alpha 0, so the image
		// beneath shows through.
		if (!this.rIUrl.equals("") && this.rIUrl != null) {
			//背景透明
			tr.setBackgroundColor(0x000000);
		} else {
			// 与0xff000000按位或，去除透明度的影响
			int bgColor = Integer.parseInt(vs.getBackgroundColor(), 16) | 0xFF000000;
			tr.setBackgroundColor(bgColor);
		}

		//如不可见，显示为空
		if(!vs.getVisible()){
			// This also blanks the value stored in the ViewStyle, not just the text shown.
			vs.setValue("");
		}
		if (vs.isWordWrap()) {
//			自动换行
			if(vs.getValue().indexOf("_$_")>0){
				tr.setText(Html.fromHtml(vs.getValue().replace("_$_", "<br>")));
			}else{
				tr.setMaxLines(1);
				if(vs.getDisp() != null){
					tr.setText(vs.getDisp());
				}else{
					tr.setText(vs.getValue());
				}
			}
		} else {
			tr.setMaxLines(1);
			if(vs.getDisp() != null){
				tr.setText(vs.getDisp());
			}else{
				tr.setText(vs.getValue());
			}
		}
		 
		// 设置字体大小
		tr.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(float)((vs.getFontNum()) * roportionally));//求字体号
		// 设置字体的类型,粗体和斜体
		if (vs.isBold() && vs.isItalic()) { // 如果是粗体+斜体
			// The text size set above is fontNum times roportionally, in pixels. Bold with italic
			// switches to monospace bold-italic. Bold alone fakes bold on the paint and keeps the
			// current typeface, while italic alone switches to monospace italic.
			tr.setTypeface(Typeface.MONOSPACE, Typeface.BOLD_ITALIC);
		} else {
			if (vs.isBold()) { // 如果是粗体
				tr.getPaint().setFakeBoldText(true);
			}
			if (vs.isItalic()) { // 如果是斜体
				tr.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
			}
		}
		// Cells without a link are returned here; linked cells are made clickable and focusable.
		if (vs.getHref().equals("") || vs.getHref() == null) {
			return tr;
		} else {
			final TextReport hrefTR = tr;
			hrefTR.setClickable(true);
			hrefTR.setFocusable(true);
			final String herf = vs.getHref();
			
			if(!"".equals(herf)&&herf!=null){
				if("http://mapLocate".equals(herf)){
					// The icon font is loaded once into a shared static field and then reused by
					// every map-link cell.
					if(ReportProperty.iconfont==null){
						ReportProperty.iconfont = Typeface.createFromAsset(context.getAssets(), ReportProperty.iconfontTtf);
					}
					hrefTR.setTypeface(ReportProperty.iconfont);
					hrefTR.setTextSize(22f);
					// The map link's text and color are replaced by the first entry of the icon
					// JSON for that glyph name, at size 22.
					JSONArray localArr = IconFontUtil.getInstance().getFromAssets(context, ReportProperty.iconfontJson,"gezico_m_weizhi");
					hrefTR.setText(localArr.optJSONObject(0).optString("text"));
					hrefTR.setTextColor(Color.parseColor(localArr.optJSONObject(0).optString("foreColor")));
				}
				// The click passes the cell's value to hrefTo, which uses it as the address, phone
				// number or email for those link kinds.
				hrefTR.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						hrefTo(herf,loc,vs.getValue());
					}
				});
			}
			return hrefTR;
		}
	}
	
	//由新的样式对象ViewStyle获取解析到的用于绘制边框的Hashtable
	public Hashtable<String, Object> lineAttribute(ViewStyle vs){
		// Index 0 is the top border, 1 the left, 2 the bottom and 3 the right; any further entries
		// are ignored. The width and type arrays must be at least as long as the color array. Each
		// color is parsed as hex and made opaque. Cells in row 1 get a special top line and cells
		// in column 1 a special left line.
		Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
		String[] bc = vs.getBorderColor();
		int[] bt = vs.getBorderType();
		float[] bw = vs.getBorderWidth();
		LineStyle ls;
		for(int i=0;i<bc.length;i++){
			ls = new LineStyle();
			int color = Integer.parseInt(bc[i],16)|0xff000000;
			ls.setLineColor(color);
			ls.setLinePound(bw[i]);
			ls.setLineType(bt[i]);
			
			if(i==0){//TOP_LINE
				if(vs.getRowPosition()==1){
					ls.setTopSpecial(1);
				}
				hashtable.put("TOP_LINE", ls);
			}
			if(i==1){//LIFE_LINE
				if(vs.getColPosition()==1){
					ls.setLeftSpecial(1);
				}
				hashtable.put("LIFE_LINE", ls);
			}
			if(i==2){//BOTTOM_LINE
				hashtable.put("BOTTOM_LINE",ls);
			}
			if(i==3){//RIGHT_LINE
			hashtable.put("RIGHT_LINE", ls);
			}
		}
		return hashtable;
	}
	
	//生成WebViewReport对象，通过WebView直接显示HTML
	public WebViewReport drawDefultWebViewReport(ViewStyle vs, int[] location,int type){
		Hashtable<String, Object> hashtable = lineAttribute(vs);
		final WebViewReport webview = new WebViewReport(context,hashtable);
		String html = webViewAttributeSeter(vs,location,type,webview);
		webview.setLocation(location[0], location[1], location[2], location[3]); 
		webview.setValue(html);
		// While a finger is down, the body scroll views are told not to intercept, so the web
		// content gets the gesture; ACTION_UP lets them intercept again. Returning false lets the
		// WebView still handle the event.
		webview.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					hsv_body.requestDisallowInterceptTouchEvent(false);
					sv_body.requestDisallowInterceptTouchEvent(false);
				}else{
					hsv_body.requestDisallowInterceptTouchEvent(true);
					sv_body.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});
		return webview;
	}
	
	//webView属性设置器，对bodyHtml字符串进行拼接，以达到设置属性的效果，完成后返回该字符串
	public String webViewAttributeSeter(ViewStyle vs, int[] location, int type, WebViewReport webview){
		// Blank or hidden cells give empty markup.
		if(vs.isBlankCase()) return "";
		if(!vs.getVisible()) return "";
		
		String bodyStyle = "";
		String tableStyle = "";
		String tdStyle = "";
		String html = "";
		// Data type -58 holds Base64-encoded HTML and -56 holds raw HTML; any other type leaves
		// html empty.
		if(type == -58){
			html = new String(Base64Util.decode(vs.getValue()));
		}else if(type == -56){
			html = vs.getValue();
		}
		int font_size = (int)(vs.getFontNum() * roportionally);
		byte HorizontalAlign = vs.getHorizontalAlign();
		byte VerticalAlign = vs.getVerticalAlign();
        String align="";
        String valign="";
        switch(HorizontalAlign){
	        case -48:
	        	align="left";
	     	    break;
	        case -47:
	        	align="center";
			    break;
	        case -46:
	        	align="right";
			    break;  
	   }	
       switch(VerticalAlign){
	       case -32:
	    		valign="top";
	    		break;
	       case -31:
	    		valign="middle";
	    		break;
	       case -30:
	    		valign="bottom";
	    		break;
      }		
		    // For word-wrap cells the "_$_" markers are removed rather than turned into breaks,
		    // and only when the first one appears after index 0.
		    if(vs.isWordWrap()){
		    	if(html.indexOf("_$_")>0){
		    		html = html.replace("_$_", "");
		    	}
		    }
		    if (vs.isUnderLine()) {
		    	tdStyle += "text-decoration:underline;";
		    }
		    if (vs.isBold()) {
		    	tdStyle += "font-weight:bold;";
		    }
		    if (vs.isItalic()) {
		    	tdStyle += "font-style:italic;";
		    }
			tdStyle += "color:#" + vs.getFontColor() + ";";
			// The cell's background color is applied to the WebView only when the report has no
			// background image, so the image is not covered.
			if (this.rIUrl.equals("") || rIUrl == null) {
			// 与0xff000000按位或，去除透明度的影响
			int bgColor = Integer.parseInt(vs.getBackgroundColor(), 16) | 0xFF000000;
			webview.setBackgroundColor(bgColor);
		} 
		    tableStyle += "margin: 0px";
		    tdStyle += "line-height:" + location[3] +
		    		"px;" + "valign:" + valign + ";" +
		    				 "align:" + align +  ";" + "font-size:" +
		    		(font_size-5) + "px;";
		    // The returned markup is the content wrapped in a body with zero margin and padding.
		    html = "<body style='margin:0px;padding:0px;' >" + html + "</body>";
		
		return html;
	}
	
	// 生成text
	public TextReport drawDefultTextReport(ViewStyle vs, int[] location) {

		Hashtable<String, Object> hashtable = lineAttribute(vs);
		TextReport tv = new TextReport(context, hashtable, location);
		
		// The borders come from lineAttribute and the text styling and link handling from
		// textAttributeSeter.
		return textAttributeSeter(tv, vs, location);
	}

	// 绘制斜线（表头）
	public CorssReport drawCrossTextReport(ViewStyle vs, int[] location) {
		Hashtable<String, Object> hashtable = lineAttribute(vs);
		// The borders, cell style and scale factor are passed in; crossReportAttributeSeter then
		// applies the text styling.
		CorssReport h = new CorssReport(context, hashtable,vs,roportionally);
		h.setLocation(location[0], location[1], location[2], location[3]);
		return crossReportAttributeSeter(h,vs);// 绘制斜线和文字
	}

	// 生成初始的img
	public ImageReport drawDefultImageReport(ViewStyle vs, int[] location){
		Hashtable<String, Object> hashtable = lineAttribute(vs);
		// The image comes from the cell's iUrl, with host passed for loading.
		ImageReport ir = new ImageReport(context,hashtable,vs.getiUrl(),host);
		ir.setAdjust(vs.getAdjust());
		ir.setLocation(location[0], location[1], location[2], location[3]); 
		return ir;
	}
	
	// 生成初始的fc
	public FCReport drawFCReport(ViewStyle vs, int[] location){
		Hashtable<String, Object> hashtable = lineAttribute(vs);
		FCReport fr = new FCReport(context,hashtable);
		fr.setLocation(location[0], location[1], location[2], location[3]); 
		// The chart content is loaded by fcReportAttributeSeter.
		return fcReportAttributeSeter(fr,vs,location);
	}
	
	// 生成报表背景图片
		public ImageReport drawBackGroundImageReport(ViewStyle vs, int[] location, String imgUrl){
			Hashtable<String, Object> hashtable = lineAttribute(vs);
			// The picture comes from imgUrl, which callers pass as either the bImg or the fImg of
			// the cell.
			ImageReport ir = new ImageReport(context,hashtable,imgUrl,host);
			ir.setAdjust(vs.getAdjust());
			ir.setLocation(location[0], location[1], location[2], location[3]); 
			return ir;
		}

	/**
	 * 合并单元格的方法
	 * @param reportList
	 *            需合并的单元格列表
	 * @param absLayout
	 *            绘制所在的容器
	 * @return 绘制后的容器
	 */
	public AbsoluteLayout doMerge(List<ReportStyle> reportList,AbsoluteLayout absLayout) {
		TextReport tr = null;
		CorssReport cr = null;
		ImageReport ir = null;
		FCReport fr = null;
		WebViewReport wv = null;
		// The list returned by MergeCells.merge is drawn using the same branch order as draw, but
		// the locations are used as they are, with no further shift. Unlike draw, the
		// background-image branch here draws only the image, with no text or cross layer.
		List<ReportStyle> MergedCells = new MergeCells(reportList)
		.merge();
		for(int i=0;i<MergedCells.size();i++){
			ReportStyle rs = MergedCells.get(i);
			ViewStyle vs = rs.getVs();
			String sSty = vs.getSSty();
			if (sSty != null) {
				specialView(rs,absLayout);
			} else if (!"".equals(rs.getVs().getiUrl()) && rs.getVs().getiUrl() != null
					&& rs.getVs().getFcUrl() == null
					&& rs.getVs().getGraph() == null) {
				ir = drawDefultImageReport(rs.getVs(), rs.getLocation());
				String href = rs.getVs().getHref();
				if ("".equals(href)) {
					ir.setOnClickListener(this);
				} else {
					ir.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							hrefTo(href,rs.getLocation(),rs.getVs().getValue());
						}
					});
				}
				if(!"".equals(vs.getBackgroundColor())){
					String bgcStr = vs.getBackgroundColor();
					if(!bgcStr.startsWith("#")){
						bgcStr = "#" + bgcStr;
					}
					ir.setBackgroundColor(Color.parseColor(bgcStr));
				}
			} else if (!"".equals(rs.getVs().getFcUrl()) && rs.getVs().getFcUrl() != null) {
				fr = drawFCReport(rs.getVs(), rs.getLocation());
			} else if (!"".equals(rs.getVs().getGraph()) && rs.getVs().getGraph() != null){
				fr = drawFCReport(rs.getVs(), rs.getLocation());
			} else if (!"".equals(rs.getVs().getbImg()) && rs.getVs().getbImg() != null) {
					ir = drawBackGroundImageReport(rs.getVs(), rs.getLocation(), rs.getVs().getbImg());
					ir.requestLayout(); 
					 
					absLayout.removeView(ir); 
					absLayout.addView(ir);
					
			} else if (!"".equals(rs.getVs().getfImg()) && rs.getVs().getfImg() != null) {
				if (rs.getVs().getDiagonalStyle() == 80 ) { // 绘制斜线和文字
						tr = drawDefultTextReport(rs.getVs(), rs.getLocation());
					}if (rs.getVs().getDiagonalStyle() == 83 || rs.getVs().getDiagonalStyle() == 0) { // 绘制斜线和文字
						cr = drawCrossTextReport(rs.getVs(), rs.getLocation());
					}
					tr.bringToFront(); 
					absLayout.addView(tr);
					absLayout.bringChildToFront(tr); 
					 
						ir = drawBackGroundImageReport(rs.getVs(), rs.getLocation(), rs.getVs().getfImg()); 
						ir.requestLayout(); 
						
						absLayout.removeView(ir); 
						absLayout.addView(ir);
			} else {
				if(rs.getVs().getDiagonalStyle() == 80){
					if(rs.getVs().getDateType() == -58 || rs.getVs().getDateType() == -56){
						wv = drawDefultWebViewReport(rs.getVs(),rs.getLocation(),rs.getVs().getDateType());
					}else{
						tr = drawDefultTextReport(rs.getVs(), rs.getLocation());
					}
				}
				if (rs.getVs().getDiagonalStyle() == 83 || rs.getVs().getDiagonalStyle() == 0) {
					cr = drawCrossTextReport(rs.getVs(), rs.getLocation());
				}
			}
			// Stacking order for merged cells: text, then WebView, image, cross header and chart,
			// each on top of the one before.
			if(tr != null){
				absLayout.removeView(tr);
				absLayout.addView(tr);
			}
			
			if(wv != null){
				absLayout.removeView(wv);
				absLayout.addView(wv);
			}
			
			if(ir != null){
				absLayout.removeView(ir);
				absLayout.addView(ir);
			}
			
			if(cr != null){
				absLayout.removeView(cr);
				absLayout.addView(cr);
			}
			
			if(fr != null){
				absLayout.removeView(fr);
				absLayout.addView(fr);
				flashCharts.put(fr, absLayout);
			}
			
		}
		// merge cells finish
		return absLayout;
	}

	// 特效的属性判断
	private void specialView(ReportStyle rs,AbsoluteLayout view) {
		// The JSON "type" field picks the widget. A bordered frame filled with the cell's
		// background color is added first, so the widget sits on it. An unknown type leaves only
		// the frame. Any exception, such as bad JSON or a bad color, is logged and stops the cell
		// from being drawn further.
		ViewStyle vs = rs.getVs();
		String sSty = vs.getSSty();
		Log.d(TAG, "特效代码:" + sSty);
		if ("".equals(sSty) || sSty == null) {
			return;
		}
		try {
			JSONObject sStyObj = new JSONObject(sSty);
			String type = sStyObj.optString("type");

			String bgcStr = vs.getBackgroundColor();
			if(!bgcStr.startsWith("#")){
				bgcStr = "#" + bgcStr;
			}
			
			TextReport tr = drawCellFrame(vs, rs.getLocation());
			tr.setBackgroundColor(Color.parseColor(bgcStr));
			view.removeView(tr);
			view.addView(tr);

			if ("switch".equals(type)) {
				SpecialSwitchView switchView = new SpecialSwitchView(
						context, rs.getLocation());
				// The switch is on only when val is 1; a missing val reads as 0 and leaves it off.
				int val = sStyObj.optInt("val");
				if (val == 1) {
					switchView.setChecked(true);
				} else {
					switchView.setChecked(false);
				}
				view.removeView(switchView);
				view.addView(switchView);
			} else if ("twoCheck".equals(type)) {
				SpecialTwoCheckView switchView = new SpecialTwoCheckView(
						context, rs.getLocation());
				switchView.setTwoCheck(sStyObj.optJSONArray("val"));
				view.removeView(switchView);
				view.addView(switchView);
			} else if ("stars".equals(type)) {
				SpecialStarsView starsView = new SpecialStarsView(context,
						rs.getLocation());
				starsView.setshowStart(sStyObj.optInt("val"));
				view.removeView(starsView);
				view.addView(starsView);
			} else if ("icon".equals(type)) {
				SpecialIconView iconView = new SpecialIconView(context,
						rs.getLocation());
				iconView.setShowIcon(sStyObj.optJSONObject("val"));
				view.removeView(iconView);
				view.addView(iconView);
			} else if ("tab".equals(type)) {
				SpecialTabView tabView = new SpecialTabView(context, rs.getLocation());
				tabView.showTab(sStyObj.optJSONArray("val"));
				view.removeView(tabView);
				view.addView(tabView);
			} else if ("pic".equals(type)) {
				SpecialPicView picView = new SpecialPicView(context, rs.getLocation());
				picView.showPic(sStyObj.optJSONArray("val"));
				view.removeView(picView);
				view.addView(picView);
			} else if ("stock".equals(type)) {
				SpecialStockorPercentView stockView = new SpecialStockorPercentView(
						context, rs.getLocation());
				stockView.showStock(sStyObj.optJSONObject("val"));
				view.removeView(stockView);
				view.addView(stockView);
			} else if ("percent".equals(type)) {
				SpecialStockorPercentView stockView = new SpecialStockorPercentView(
						context, rs.getLocation());
				stockView.showPercent(sStyObj.optJSONObject("val"));
				view.removeView(stockView);
				view.addView(stockView);
			} else if ("btn".equals(type)) {
				SpecialButtonView buttonView = new SpecialButtonView(
						context, rs.getLocation());
				// val may be an array, in which case its first object is used, or a single object;
				// any other value draws no button.
				Object val = sStyObj.opt("val");
				JSONObject valJo = null;
				if(val instanceof JSONArray){
					val = (JSONArray)val;
					valJo = ((JSONArray)val).optJSONObject(0);
				}else if(val instanceof JSONObject){
					valJo = (JSONObject)val;
				}
				
				if(valJo!=null){
					buttonView.showButton(valJo,vs.getValue());
					view.removeView(buttonView);
					view.addView(buttonView);
				}
				
			} else if("currPos".equals(type)){
				SpecialInfoView infoView = new SpecialInfoView(context,rs.getLocation());
				// The info widget receives the whole effect object, not just its val.
				infoView.showInfo(sStyObj);
				view.removeView(infoView);
				view.addView(infoView);
			}
		} catch (Exception e) {
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
		}
	}

	/* 初始化absoluteLayout对象 */
	public void initAbs() {
		// abs_all fills the parent width, wraps its height and is transparent, so the report
		// background shows through. The body layout is tagged "reportBody".
		abs_all = new AbsoluteLayout(context);
		abs_all.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		abs_all.setBackgroundColor(Color.TRANSPARENT); 
		
		abs_top_left = new AbsoluteLayout(context);
		abs_top_left.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		abs_top = new AbsoluteLayout(context);
		abs_top.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		abs_left = new AbsoluteLayout(context);
		abs_left.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		abs_body = new AbsoluteLayout(context);
		abs_body.setTag("reportBody");
		abs_body.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		abs_bottom = new AbsoluteLayout(context);
		abs_bottom.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	// 斜线属性设置器
	public CorssReport crossReportAttributeSeter(final CorssReport tr,
			final ViewStyle vs) {
		// Same styling as textAttributeSeter, except that top and bottom alignment also pad by the
		// indent. setPadding replaces all four sides, so left alignment with top alignment ends as
		// (0, indent, 0, 0).
		int HALIGN_ALIGN = 0;
		if(vs.isBlankCase()) return tr;
		if (vs.isUnderLine()) {// 如果是下划线
			tr.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		}
		int textColor = Integer.parseInt(vs.getFontColor(), 16) | 0xFF000000;
		tr.setTextColor(textColor);
		int indent = ResolutionConvert.convert(vs.getIndent());
		byte HorizontalAlign = vs.getHorizontalAlign();
		switch (HorizontalAlign) {
		case -48: // 左对齐
			HALIGN_ALIGN = Gravity.LEFT;
			tr.setGravity(Gravity.LEFT);
			// 向右偏移量
			tr.setPadding(indent, 0, 0, 0);
			break;
		case -47: // 居中
			HALIGN_ALIGN = Gravity.CENTER_HORIZONTAL;
			tr.setGravity(Gravity.CENTER_HORIZONTAL);
			break;
		case -46: // 右对齐
			HALIGN_ALIGN = Gravity.RIGHT;
			tr.setGravity(Gravity.RIGHT);
			// 向左偏移
			tr.setPadding(0, 0, indent, 0);
			break;
		}

		byte VerticalAlign = vs.getVerticalAlign();
		switch (VerticalAlign) {
		case -32: // 顶端
			tr.setGravity(Gravity.TOP|HALIGN_ALIGN);
			// 向下偏移
			tr.setPadding(0, indent, 0, 0);
			break;

		case -31: // 垂直居中
			tr.setGravity(Gravity.CENTER_VERTICAL|HALIGN_ALIGN);
			break;

		case -30: // 底端
			tr.setGravity(Gravity.BOTTOM|HALIGN_ALIGN);
			tr.setPadding(0, 0, 0, indent);
			break;

		}

		if (!rIUrl.equals("") && rIUrl != null) {
			tr.setBackgroundColor(0x000000);
		} else {
			// The background may list several colors separated by commas, and only the first is
			// used, e.g. "FFFFFF,EEEEEE" gives FFFFFF.
			String color = vs.getBackgroundColor().trim().split(",")[0];
			// 与0xff000000按位或，去除透明度的影响
			int bgColor = Integer.parseInt(color, 16) | 0x0ff000000;
			tr.setBackgroundColor(bgColor);
		}

		// 设置字体大小
		tr.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(float)((vs.getFontNum()) * roportionally));

		// 设置字体的类型,粗体和斜体
		if (vs.isBold() && vs.isItalic()) { // 如果是粗体+斜体
			tr.setTypeface(Typeface.MONOSPACE, Typeface.BOLD_ITALIC);
		} else {
			if (vs.isBold()) { // 如果是粗体
				tr.getPaint().setFakeBoldText(true);
			}
			if (vs.isItalic()) { // 如果是斜体
				tr.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
			}
		}
		return tr;
	}

	// FC属性设置器 
		private FCReport fcReportAttributeSeter(FCReport fr,
				final ViewStyle vs,final int[] loc) {
			if(vs.isBlankCase()) return fr;
			fr.setHorizontalScrollBarEnabled(false);
			fr.setVerticalScrollBarEnabled(false);
			// JavaScript and plugins are enabled because the chart pages are rendered as HTML
			// inside this WebView.
			fr.getSettings().setJavaScriptEnabled(true);// 设置JS可用
			fr.getSettings().setPluginsEnabled(true); 
			fr.refreshPlugins(true);
			if(vs.getFcUrl()!= null && !"".equals(vs.getFcUrl())){//在线表格value = fc data
				String fcData = vs.getFcData();
				// fcUrl must split on '+' into at least two parts: part 0 is sent as FcDataXML and
				// part 1 as the chart type or swf name.
				String[] fcUrl = vs.getFcUrl().trim().split("\\+");
				
		 		// Pixel size is scaled by 160 over the device density, e.g. 480px at density 320
		 		// gives 240.
		 		float viewWidth =(float) (loc[2]*160/ReportProperty.getInstance().getDeviceDensity()*1.0);
				float viewHeight =(float) (loc[3]*160/ReportProperty.getInstance().getDeviceDensity()*1.0);

				// Online mode posts a form to the host's chart page, and an auto-save setting of 1
				// also downloads the chart data for offline use. Demo and offline modes build the
				// same JSON by string joining and load locally generated HTML.
				if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_ONLINE){
					//在线版本
					String fcWebUrl = host+"/mis2/geeznmobile/FCWebView.jsp";
					fr.postUrl(fcWebUrl,EncodingUtils.getBytes(
							"FcDataXML="+fcUrl[0]+"&FCType="+fcUrl[1]+"&w="+viewWidth+"&h="+viewHeight+"&fcData="+fcData,"UTF-8"));
					if (ReportProperty.getInstance().getAutoSave() == 1) {
						OffLineManager.offLine_downloadFcData(this.context,
						host,fcUrl[1]);
					}
				}else if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_INNER_DEMO){
					//内置演示版本
					String chartInfo = "{\"host\":\""+host+"\",\"w\":\""+viewWidth+"\",\"h\":\""+viewHeight+
							"\",\"swf\":\""+fcUrl[1]+"\",\"fcData\":\""+fcData+"\"}";
					fr.getSettings().setDefaultTextEncodingName("UTF-8");
					fr.loadDataWithBaseURL(null,OffLineManager.offLine_getFlashChartHtml(chartInfo), "text/html", "UTF-8",null);
				}else if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_OFFLINE){
					//离线版本
					String chartInfo = "{\"host\":\""+host+"\",\"w\":\""+viewWidth+"\",\"h\":\""+viewHeight+
							"\",\"swf\":\""+fcUrl[1]+"\",\"fcData\":\""+fcData+"\"}";
					fr.getSettings().setDefaultTextEncodingName("UTF-8");
					fr.loadDataWithBaseURL(null,OffLineManager.offLine_getFlashChartHtml(chartInfo), "text/html", "UTF-8",null);
				}
			}else if(vs.getGraph()!= null && !"".equals(vs.getGraph())){//local table 图表值
				String graph = vs.getGraph();
				try {
					JSONObject graphObj = new JSONObject(graph);
					fr.getSettings().setDefaultTextEncodingName("UTF-8");
					// A graph JSON with an "svg" key is shown as SVG. Otherwise the chart script
					// name and the size in dp are added before the HTML is built. A JSON error is
					// printed and the view stays empty.
					if(graphObj.has("svg")){
						fr.loadDataWithBaseURL(null,OffLineManager.getSVGHtml(graphObj.getString("svg")), "text/html", "UTF-8",null);
					}else{
						graphObj.put("jsFileName", "chartV2.js");
						graphObj.put("w", DipUtil.px2dip(context,loc[2]));
						graphObj.put("h", DipUtil.px2dip(context,loc[3]));
						fr.loadDataWithBaseURL(null,OffLineManager.flashChartHtml(context,graphObj), "text/html", "UTF-8",null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return fr;
		}
		
		// 动作设置调用函数
		public void hrefTo(String h,int[] loc,String value) { 
			// The link is trimmed and matched without regard to case for "phone", "email" and the
			// map link. Phone opens the call and SMS popup only if the device can call, otherwise
			// a toast appears. The map link starts the map activity with the cell value as the
			// address.
			if("phone".equalsIgnoreCase(h.trim())){
				if (QueryStyleTool.getInstance().isCall(context)) {
					this.linkPopMenu(1,value);
				} else {
					Toast toast = Toast.makeText(context,
							"该设备不支持打电话发短信！", Toast.LENGTH_SHORT);
					toast.show();
				}
			}else if("email".equalsIgnoreCase(h.trim())){
				this.linkPopMenu(2,value);
			}else if("http://mapLocate".equalsIgnoreCase(h.trim())){
				Intent intent = new Intent(context,QueryStyleMapActivity.class);
				intent.putExtra("address", value);
				intent.putExtra("entryform", "href");
				context.startActivity(intent);
			}else {
				if(ReportProperty.getInstance().getNetState() != ReportProperty.NET_INNER_DEMO){
					manager.href(h);
				}else{
					if("LOCALDEMOLINK".equals(h)){
						Toast toast = Toast.makeText(context, "该连接需要连接服务器,在内置演示中不能访问",
								Toast.LENGTH_SHORT);
						toast.show();
					}else if(h.indexOf("http://") != -1){
						manager.href(h);
					}else{
						Boolean b = OffLineManager.hasAssetsDir(context,h+".txt");
						if(b){
							manager.href(h);
						}else{
							Toast toast = Toast.makeText(context, "该连接需要连接服务器,在内置演示中不能访问",
									Toast.LENGTH_SHORT);
							toast.show();
						}
					}
				}
			}
		}

		/**
		 * Call before drawEngine; the frame methods read this value when placing the zones.
		 */
		public void setLeftPadding(int _leftPadding) {
			this.leftPadding = _leftPadding;
		}
		
		private void linkPopMenu(int type,final String value){
			// A new popup is built on every call. Its width is capped at reportViewWidth when that
			// is narrower than the device. A background drawable together with outside-touchable
			// lets a tap outside close it.
			final LinearLayout rl = new LinearLayout(context);
			rl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	        rl.setOrientation(LinearLayout.VERTICAL);
	        rl.setBackgroundColor(0xffeeeeee);
	        linkPopWindow = new PopupWindow(rl);
	        if(reportViewWidth < ReportProperty.getInstance().getDeviceWidth(context)){
	        	linkPopWindow.setWidth(reportViewWidth); 
	        }else{
	            linkPopWindow.setWidth(LayoutParams.FILL_PARENT);  
	        }
	        linkPopWindow.setHeight(LayoutParams.WRAP_CONTENT);  
			linkPopWindow.setBackgroundDrawable(new BitmapDrawable());  
	        linkPopWindow.setOutsideTouchable(true); 
		    linkPopWindow.setFocusable(true); 
		    linkPopWindow.setOnDismissListener(new OnDismissListener() {  
		        @Override  
		        public void onDismiss() { 
		        }
		    });
	        
	        Button callButton;
	        switch(type){
		        case 1:
		        	// Type 1 shows the popup 100 pixels up from abs_all and type 2 shows it 40 up.
		        	// Buttons are added to the content layout after it is shown. Any other type
		        	// never shows the popup and only adds a cancel button.
		        	linkPopWindow.showAsDropDown(abs_all,0,-100);
		        	callButton = new Button(context);
			        callButton.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DipUtil.dip2px(context,48), 1));
			        callButton.setBackgroundDrawable(QueryStyleTool.getInstance().draw9patch(context, "otherImage/gez_callbuttonbg_blue.9.png"));
			        callButton.setText("拨打电话");
			        callButton.setTextSize(20);
			        callButton.setTextColor(Color.WHITE);
			        callButton.setPadding(20, 10, 10, 10);
			        callButton.setGravity(Gravity.LEFT);
			        callButton.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							// ACTION_DIAL opens the dialer with the number filled in; the user
							// still has to place the call.
							Uri uri = Uri.parse("tel:"+value);
							Intent it = new Intent(Intent.ACTION_DIAL, uri);  
							context.startActivity(it);
						}
			        });
			        Button messageButton = new Button(context);
			        messageButton.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DipUtil.dip2px(context,48), 1));
			        messageButton.setBackgroundDrawable(QueryStyleTool.getInstance().draw9patch(context, "otherImage/gez_callbuttonbg_blue.9.png"));
			        messageButton.setText("发送短信");
			        messageButton.setTextSize(20);
			        messageButton.setTextColor(Color.WHITE);
			        messageButton.setPadding(20, 10, 10, 10);
			        messageButton.setGravity(Gravity.LEFT);
			        messageButton.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							// The smsto URI opens a messaging app addressed to the value, with an
							// empty body.
							Uri uri = Uri.parse("smsto:"+value);
							Intent it = new Intent(Intent.ACTION_SENDTO, uri);
							it.putExtra("sms_body", "");
							context.startActivity(it);
						}
			        });
			        
			        rl.addView(callButton);
			        rl.addView(messageButton);
			        break;
		        case 2:
		        	linkPopWindow.showAsDropDown(abs_all,0,-40);
		        	Button emailButton = new Button(context);
			        emailButton.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DipUtil.dip2px(context,48), 1));
			        emailButton.setBackgroundDrawable(QueryStyleTool.getInstance().draw9patch(context, "otherImage/gez_callbuttonbg_blue.9.png"));
			        emailButton.setText("发送邮件");
			        emailButton.setTextSize(20);
			        emailButton.setTextColor(Color.WHITE);
			        emailButton.setPadding(20, 10, 10, 10);
			        emailButton.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			        emailButton.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {

							// ACTION_SENDTO with a mailto URI opens an email app addressed to the
							// value, with an empty subject and body.
							Intent data=new Intent(Intent.ACTION_SENDTO); 
							data.setData(Uri.parse("mailto:"+value));  
							data.putExtra(Intent.EXTRA_SUBJECT, "");  
							data.putExtra(Intent.EXTRA_TEXT, ""); 
							context.startActivity(data);
						}
			        });
			        rl.addView(emailButton);
			        break;
	        }
	        Button cancelButton = new Button(context);
	        cancelButton.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DipUtil.dip2px(context,48), 1));
	        cancelButton.setBackgroundDrawable(new BitmapDrawable());
	        cancelButton.setText("取消");
	        cancelButton.setTextSize(20);
	        cancelButton.setTextColor(Color.DKGRAY);
	        cancelButton.setPadding(20, 10, 10, 10);
	        cancelButton.setGravity(Gravity.LEFT);
	        cancelButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					linkPopWindow.dismiss();
				}
	        });
	        rl.addView(cancelButton);
		}

		public Map<WebView, AbsoluteLayout> getFlashCharts() {
			return flashCharts;
		}

		public void setFlashCharts(Map<WebView, AbsoluteLayout> flashCharts) {
			this.flashCharts = flashCharts;
		}

		public List<Bitmap> getAllBitmaps() {
			return allBitmaps;
		}

		public void setAllBitmaps(List<Bitmap> allBitmaps) {
			this.allBitmaps = allBitmaps;
		}

		@Override
		public void onClick(View v) {
			// Only ImageReport taps do anything here. The image's bitmap is shown in a zoom view
			// centred in a full-screen container with a half-transparent black background (alpha
			// 127), and the zoom view is given this object.
			if(v instanceof ImageReport){
				ImageReport ir = (ImageReport)v;
				Bitmap bm = ir.getBm();  
				ZoomImageView iv = new ZoomImageView(context, null);
				iv.setParseReportObject(this);
				iv.setImageBitmap(bm);
				LayoutParams ivp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				iv.setLayoutParams(ivp);
				LinearLayout imageContainer = new LinearLayout(context);
				imageContainer.setOrientation(LinearLayout.VERTICAL);
				imageContainer.setBackgroundColor(Color.argb(127, 0, 0, 0));
				LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
				imageContainer.setLayoutParams(params);
				imageContainer.setGravity(Gravity.CENTER_VERTICAL);
				params.gravity = Gravity.CENTER_VERTICAL;
				imageContainer.addView(iv);
				
				pop = new PopupWindow(context);
				pop.setWidth(LayoutParams.FILL_PARENT);
				pop.setHeight(LayoutParams.FILL_PARENT);
				pop.setContentView(imageContainer);
				pop.setBackgroundDrawable(new BitmapDrawable());
				pop.setFocusable(true);
				
				pop.showAtLocation(abs_all, Gravity.CENTER, 0, 0);
			}
		}
		
		
		public void dismissPopupWindow(){
			pop.dismiss();
		}

		/**
		 * A listener that passes the view's own bounds as the location, and a fixed value string,
		 * to hrefTo.
		 */
		class HrefOnClickListener implements OnClickListener {
			String h = "";

			public HrefOnClickListener(String href) {
				h = href;
			}

			@Override
			public void onClick(View v) {
				int[] loc = { v.getLeft(), v.getTop(), v.getWidth(), v.getHeight() };
				hrefTo(h, loc, "4444444");
			}
		}
	}

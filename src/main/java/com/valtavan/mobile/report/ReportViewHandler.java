/*
 * Builds the views for one report from its JSON data: a "prop" part holding style values and a
 * "result" part holding the layout. The constructor stores both parts. calcReportBgColor,
 * calcReportScaleRate and calcReportLeftPadding read them and fall back to defaults when a part or
 * key is missing. drawReportView hands the "result" object of its own argument to ParseReport and
 * keeps that instance in pr, which getWebViews and getBitmaps read afterwards, so those two calls
 * must follow drawReportView. drawQueryView passes its work to a new QueryViewHandler.
 */
package com.valtavan.mobile.report;

import android.app.Activity;
import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valtavan.mobile.engine.ParseReport;
import com.valtavan.mobile.util.GeeznLog;
import com.ixrotor.mobile.service.ReportProperty;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化查询界面和报表界面的工具类。
 *
 */
public class ReportViewHandler {

	private Activity ctx = null;

	/**
	 * The "result" part; null when the data has no "result" key or is marked islml = 1.
	 */
	private JSONObject reportJson = null;

	/**
	 * The "prop" part; null under the same conditions as reportJson.
	 */
	private JSONObject propJson = null;
	
	/**
	 * Null until drawReportView runs; each call replaces it.
	 */
	public ParseReport pr = null;

	private ReportViewManager reportViewManager;

	private String resid = "";
	/**
	 * Reads the "prop" and "result" parts of the report data unless it is marked with islml = 1.
	 */
	public ReportViewHandler(Activity ctx, JSONObject reportDataJsonObject, String resid, ReportViewManager reportViewManager) {
		this.ctx = ctx;
		this.resid = resid;
		this.reportViewManager = reportViewManager;
		String islml ="";
		if(reportDataJsonObject.has("islml")){
			islml = reportDataJsonObject.optString("islml");
		}
		// When islml is "1" both parts stay null, and the calc methods then return their defaults
		// through their catch blocks.
		if(!"1".equals(islml)){
		try {
			if (reportDataJsonObject.has("prop"))
				propJson = reportDataJsonObject.getJSONObject("prop");
			if (reportDataJsonObject.has("result"))
				reportJson = reportDataJsonObject.getJSONObject("result");
		} catch (JSONException e) {
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
		}
	 }
	}

	/**
	 * 获取背景颜色
	 * 
	 * @return 背景颜色
	 */
	public String calcReportBgColor() {
		// A null propJson or a missing "bc" key throws inside the try, so white is returned.
		// Example: "bc":"#336699" returns "#336699", and "bc":"" returns "#FFFFFF".
		String bgColor = "#FFFFFF";
		try {
			if(propJson.getString("bc") != null && !"".equals(propJson.getString("bc"))) {
				bgColor = propJson.getString("bc");
			} else {
				bgColor = "#FFFFFF";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bgColor;
	}

	/**
	 * 计算报表左边填充值
	 * @param scaleRate 比例
	 * @param reportViewWidth 报表宽度
	 * @return
	 */
	protected int calcReportLeftPadding(float scaleRate, int reportViewWidth){
		int padding = 0;
		try {
			/*
			 * 缩放计算公式：（reportViewWidth - reportWidth * scaleRate）*50%
			 */
			int reportWidth = reportJson.getInt("reportWidth");
			// Centres the scaled report in the view. Example: view 720, report 600, scale 1.0
			// gives (720 - 600) / 2 = 60; at scale 1.5 the report is 900 wide, giving -90, which
			// the check below clamps to 0. The cast truncates, so 61 / 2 gives 30.
			padding = (int)((reportViewWidth - (reportWidth * scaleRate))
					 * 1.0 / 2);
			if(padding < 0){
				padding = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
		}
		return padding;
	}
	
	/**
	 * 初始化报表视图
	 * @param reportDataJsonObject
	 * @param scaleRate
	 * @param reportViewWidth
	 * @param reportViewHeight
	 * @return
	 */
	public AbsoluteLayout drawReportView(JSONObject reportDataJsonObject, float scaleRate, int reportViewWidth, int reportViewHeight, String host) {
		AbsoluteLayout reportView = null;
		pr = new ParseReport(ctx, scaleRate, reportDataJsonObject.optJSONObject("result"), reportViewWidth, reportViewHeight, false, reportViewManager, host);
		// Tablets get no left padding set here; phones get the centring padding.
		if(!QueryStyleTool.getInstance().isTabletDevice(ctx)){
			pr.setLeftPadding(calcReportLeftPadding(scaleRate, reportViewWidth));
		}
		return pr.drawEngine(reportView);
	}

	/**
	 * Like getBitmaps, this reads pr, which drawReportView must have set first.
	 */
	public Map<WebView, AbsoluteLayout> getWebViews(){
		return pr.getFlashCharts();
	}
	
	public List<Bitmap> getBitmaps(){
		return pr.getAllBitmaps();
	}
	
	/**
	 * 初始化查询视图
	 * @param reportDataJsonObject
	 * @param reportViewWidth
	 * @param reportViewHeight
	 * @return
	 */
	public RelativeLayout drawQueryView(JSONObject reportDataJsonObject,int reportViewWidth, int reportViewHeight) {
			QueryViewHandler gQueryHandler = new QueryViewHandler(reportViewManager, ctx, reportViewWidth, reportViewHeight);
			RelativeLayout v = gQueryHandler.drawQuery(reportDataJsonObject);
			return v;
	}

	/**
	 * 比例计算，按照宽度缩放或按照高度缩放
	 * 
	 * @return 比例大小
	 */
	protected float calcReportScaleRate() {
		float roportionally = 1.0f;
		try {
			int deviceWidth = ReportProperty.getInstance().getDeviceWidth(ctx);
			int deviceHeight = ReportProperty.getInstance().getDeviceHeight(
					ctx);
			// "st" is parsed as a byte. Non-numeric text throws, is caught, and leaves the rate at
			// 1.0; a number that matches none of the four constants also leaves 1.0.
			byte _scaleType = ReportProperty.NO_SCALE;
			if (propJson.has("st"))
				_scaleType = Byte.valueOf(propJson.getString("st"));
			if (_scaleType == ReportProperty.NO_SCALE) {
				roportionally = 1.0f;
			} else {
				if (_scaleType == ReportProperty.WIDTH_SCALE) {
					// Dividing an int by a Float gives float division. Example: device width 1080
					// and report width 540 give 2.0.
					roportionally = deviceWidth / Float.valueOf(reportJson.getString("reportWidth"));
				} else if (_scaleType == ReportProperty.HEIGHT_SCALE) {
					roportionally = deviceHeight / Float.valueOf(reportJson.getString("reportHeight"));
				} else if (_scaleType == ReportProperty.AUTO_SCALE) {
					float _tempHor = deviceWidth / Float.valueOf(reportJson.getString("reportWidth"));
					float _tempVer = deviceHeight / Float.valueOf(reportJson.getString("reportHeight"));
					// AUTO takes the smaller ratio so the whole report fits. Example: a 1080x1920
					// device and a 540x1280 report give width 2.0 and height 1.5, so the result is
					// 1.5.
					if (_tempHor > _tempVer) {
						roportionally = _tempVer;
					} else {
						roportionally = _tempHor;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
		}
		return roportionally;
	}

	public void simulateKey(final int KeyCode) {
		// sendKeyDownUpSync waits until the key is handled and may not run on the main thread, so
		// it runs on a new thread; any failure is dropped silently.
		new Thread() {
			public void run() {
				try {
					Instrumentation inst = new Instrumentation();
					inst.sendKeyDownUpSync(KeyCode);
				} catch (Exception e) {
				}
			}
		}.start();
	}

	/**
	 * A full-size vertical white layout holding one wrap-content ImageView with matrix scaling.
	 * The ImageView is not returned on its own, so callers reach it as child 0.
	 */
	public LinearLayout createTouchView() {
		LinearLayout screenCutedLayout = new LinearLayout(ctx);
		screenCutedLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		ImageView cutedImage = new ImageView(ctx);
		LinearLayout.LayoutParams textviewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		screenCutedLayout.addView(cutedImage, textviewParams);
		screenCutedLayout.setLayoutParams(layoutParams);
		screenCutedLayout.setBackgroundColor(0xFFFFFFFF);
		cutedImage.setScaleType(ImageView.ScaleType.MATRIX);
		return screenCutedLayout;
	}
	
}

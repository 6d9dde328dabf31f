/*
 * Shows one report in a WebView built in code, under an optional top bar. onCreate parses the
 * forwardMsg extra as JSON for reportId, reportName, homeForward, w and h. It builds a vertical
 * layout, adds the bar only when homeForward is false, and posts the report URL with the
 * Base64-encoded password in the request body. getRequestUrl builds that URL from ReportProperty's
 * host, session id and user name. MyWebViewClient keeps links inside the WebView and adds a
 * viewport meta tag after each page load.
 */
package com.valtavan.tab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavan.mobile.managers.ReportActivityManager;
import com.valtavan.mobile.report.ReportViewManager;
import com.valtavan.mobile.rowinput.GeeznRowInputUtil;
import com.valtavan.mobile.util.GeeznResourceInflater;
import com.valtavan.mobile.util.IconFontUtil;
import com.ixrotor.mobile.service.ReportProperty;
import com.ixrotor.mobile.util.Base64Util;
import com.ixrotor.mobile.util.DipUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用WebView展示报表界面，WebView作为一个控件嵌入到Activity中
 */

@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class WebViewReportActivity extends Activity {
	
	protected static final String TAG = "WebViewReportActivity";

	// 整个界面的主layout
	private LinearLayout main;

	private LayoutInflater inflater = null;

	private View top_bar_view = null;

	private TextView tv_name = null;

	private String reportName = null;

	// Boxed flag; optBoolean sets it to false when the key is absent, which means the top bar is
	// shown.
	private Boolean homeForward = false;

	// 点击进行展示resName
	private Toast showReportNameToast = null;
	/** When the name toast was last shown; a short toast stays about 2 s. */
	private long reportNameShownAt;

	// 初始化WebView
	private WebView reportWebView = null;

	// 初始化reportViewManager
	ReportViewManager reportViewManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 不要标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		inflater = LayoutInflater.from(this);

		// 在对应Activity注册ReportActivityManager实例
		ReportActivityManager.getInst().add(this);
		
		// 通过getIntent获取要展示的内容（主要是展示报表 ）
		String forwardMsg = getIntent().getStringExtra("forwardMsg");
		
		reportViewManager = new ReportViewManager(this);

		// 将forwardMsg转换成JSONObject类型的对象
		JSONObject forwardMsgObject;

		// A malformed message or a missing w or h throws JSONException here, and the exception is
		// only printed. For example, if w is missing, the screen already shows the top bar but no
		// WebView.
		try {
			forwardMsgObject = new JSONObject(forwardMsg);

			// optString yields an empty string for a missing key, which then goes into the URL as
			// an empty resID.
			String resId = forwardMsgObject.optString("reportId");
			
			String url = getRequestUrl(resId);
			
			// reportName and homeForward must be set before generateTopBar is called, because it
			// reads both.
			reportName = forwardMsgObject.optString("reportName");
			
			homeForward = forwardMsgObject.optBoolean("homeForward");

			// 初始化整个界面的layout
			main = new LinearLayout(this);
			main.setOrientation(LinearLayout.VERTICAL);
			main.setBackgroundColor(Color.YELLOW);
			main.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			// 给页面设置布局
			setContentView(main);

			// 如果不是Home页登录 对应显示 top_bar_view布局
			// 否则 不显示 top_bar_view布局
			if (!homeForward) {
				View topBarView = generateTopBar();
				main.addView(topBarView);
			}

			// 动态创建WebView加载报表路径进行展示 最后添加到main中
			
			// 获取报表的对应宽度 和 高度
			int reportWidth = forwardMsgObject.getInt("w");
			
			int reportHeight = forwardMsgObject.getInt("h");
			
			// 初始化WebView
			reportWebView = new WebView(this);
			
			// 设置WebSettings
			WebSettings webSettings = reportWebView.getSettings();
			
			// 设置可以执行Javascript
			webSettings.setJavaScriptEnabled(true);
			
			// 是否允许Javascript打开新窗口
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			
			//设置可访问文件
			webSettings.setAllowFileAccess(true);
			
			// 设置参数宽
			webSettings.setUseWideViewPort(true);
			
			// 以概览模式加载页面
			webSettings.setLoadWithOverviewMode(true);
			
			//设置内置缩放
			webSettings.setBuiltInZoomControls(true);
			
			//设置支持缩放
			webSettings.setSupportZoom(true);
					
			//再次设置内置缩放
			webSettings.setBuiltInZoomControls(true);
			
			// 调用postUrl方法为WebView加载url，密码随请求体发送，不留在url中
			reportWebView.postUrl(url, ("password=" + Uri.encode(Base64Util.encode(ReportProperty.getInstance().getUserPassword()))).getBytes());

			// 使链接在当前WebView中打开
			reportWebView.setWebViewClient(new MyWebViewClient());
			
			// 给报表设置 宽 和高
			RelativeLayout.LayoutParams webViewLP = new RelativeLayout.LayoutParams(reportWidth , reportHeight);
			
			reportWebView.setLayoutParams(webViewLP);
			
			// 将报表添加到main中
			main.addView(reportWebView);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	// 根据resId 生成报表请求的url
	private String getRequestUrl(String resId){
		// For host H, session S and resId r1 the result is H +
		// /mis2/vrsr/showReport_mobile.jsp;jsessionid=S?resID=r1&username= followed by the Base64
		// of the user name; resId is inserted without encoding.
		ReportProperty rp = ReportProperty.getInstance();
		String url = rp.getHost()
				+ "/mis2/vrsr/showReport_mobile.jsp;jsessionid="
				+ ReportProperty.getInstance().getJsessionid()
				+ "?resID=" + resId + "&username="
				+ Base64Util.encode(rp.getUserName());
		return url;
	}

	// 生成top_bar_view
	private View generateTopBar() {
		// The layout and view ids are looked up by name at runtime through GeeznResourceInflater,
		// and the bar is sized 60 dip high across the full width.
		top_bar_view = inflater.inflate(
				GeeznResourceInflater.getResourceIDByValue(this,
						"layout", "gez_report_top_bar"), null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				DipUtil.dip2px(this, 60));
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		top_bar_view.setLayoutParams(lp);

		top_bar_view.invalidate();

		
		if(homeForward){
			DirectoryUtil.getInstance().setHomeViewManager(reportViewManager);
		}else{
			RelativeLayout tv_back = (RelativeLayout) top_bar_view
					.findViewById(GeeznResourceInflater.getResourceIDByValue(this,"id", "gez_report_back"));
			// The back area gets a white vector icon of size 22. On click, GeeznRowInputUtil first
			// gets a chance to handle the back action.
			IconFontUtil.getInstance().createVectorView(this, tv_back, 22,
					"gezico_m_fanhuinew", "#FFFFFF");
			tv_back.setOnClickListener(new backButtonListener());
		}

		tv_name = (TextView) top_bar_view
				.findViewById(GeeznResourceInflater.getResourceIDByValue(this,"id", "gez_report_name"));
		tv_name.setText(this.reportName);

		tv_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Tapping the name toggles a short toast: a tap shows it and records the time, and
				// a tap within 2000 ms cancels it and clears the reference. For example, a show at
				// 0 ms is cancelled by a tap at 1500, and a tap at 1600 shows it again because the
				// toast is null. A tap at 2500 after a show simply shows a new toast.
				if (showReportNameToast == null
						|| SystemClock.uptimeMillis() - reportNameShownAt >= 2000) {
					showReportNameToast = Toast.makeText(
							WebViewReportActivity.this,
							WebViewReportActivity.this.reportName,
							Toast.LENGTH_SHORT);
					showReportNameToast.show();
					reportNameShownAt = SystemClock.uptimeMillis();
				} else {
					showReportNameToast.cancel();
					showReportNameToast = null;
				}
			}
		});
		return top_bar_view;

	}

	// 继承WebViewClient 使点击的链接在当前WebView中打开
	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onLoadResource(WebView view, String url) {
			Log.i("webview", "onLoadResource");
			super.onLoadResource(view, url);
		}

		/**
		 * Every navigation is loaded into the same view, and returning true stops the system from
		 * handing the URL to another app.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// view加载url
			view.loadUrl(url);
			// 返回值true表示对于加载的url不跳转默认浏览器进行展示
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d(TAG, " onPageStarted ");
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * The injected script appends the viewport tag to the parent of the first existing meta
		 * element, so a page with no meta tag gets none added.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			// 通过js向页面插入viewport的meta
			StringBuffer js = new StringBuffer();
			js.append("var ms = document.getElementsByTagName('meta');");
			js.append("var p=ms[0].parentNode;");
			js.append("var m =document.createElement('meta');");
			js.append("m.content='width=device-width,initial-scale=1.0,minimum-scale=.5,maximum-scale=3';");
			js.append("m.name='viewport';");
			js.append("p.appendChild(m);");
			view.loadUrl("javascript:" + js.toString());
			super.onPageFinished(view, url);
		}
	};

	private class backButtonListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			
			// dealBackAction returning true means it handled the press, so the screen stays open.
			if(!GeeznRowInputUtil.dealBackAction()){
				WebViewReportActivity.this.finish();
			}
		}
	}

}

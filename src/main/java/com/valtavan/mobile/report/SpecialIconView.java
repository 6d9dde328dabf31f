/*
 * A tappable icon button for a form layout. The constructor positions it from an x, y, width,
 * height array and adds a vector icon child, then setShowIcon reads a name and an enable flag from
 * JSON to choose the glyph and colour. Taps are handled only when enable is 1, and they dispatch
 * on the same name to open a map screen, the phone dialer, a speech dictation dialog, or a
 * placeholder toast. setShowIcon must run before any tap, because it sets the name and, for
 * "sound", creates the recognizer and dialog that the tap uses.
 */
package com.valtavan.mobile.report;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.valtavan.mobile.util.CreateVector;
import com.valtavan.mobile.util.IconFontUtil;
import com.ixrotor.mobile.inputreport.engine.SpecialLinearLayout;
import com.ixrotor.mobile.service.ReportProperty;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialIconView extends SpecialLinearLayout implements OnClickListener {

	private Context context;
	private String name;
	private int enable;
	private CreateVector img;
	
    // 语音听写对象
	private SpeechRecognizer mIat;
    // 语音听写UI
    private RecognizerDialog iatDialog;
    
	/**
	 * loc holds x, y, width and height. When both sizes exceed 4, the view is shrunk by 2 pixels
	 * on every side, so {10, 20, 50, 30} becomes a 46x26 box at (12, 22). Smaller boxes are used
	 * as given, so the size never drops to zero or below.
	 */
	public SpecialIconView(Context context,int[] loc) {
		super(context);
		this.context = context;
		AbsoluteLayout.LayoutParams LP;
		if(loc[2] > 4 && loc[3] > 4){
			LP = new AbsoluteLayout.LayoutParams(loc[2] - 4, loc[3] - 4, loc[0] + 2, loc[1] + 2);
		}else{
			LP = new AbsoluteLayout.LayoutParams(loc[2], loc[3], loc[0], loc[1]);
		}
		setLayoutParams(LP);
		setGravity(Gravity.CENTER);
		setOrientation(LinearLayout.HORIZONTAL);
		init();
	}
	
	/**
	 * The CreateVector child is the click target, so taps on the icon reach this class's onClick.
	 */
	private void init(){
		img = new CreateVector(context);
		img.setTextSize(18);
		img.setOnClickListener(this);
		addView(img);
	}

	/**
	 * Maps name to an iconfont key, looks that key up in the iconfont asset, and applies the first
	 * matching entry to the icon.
	 */
	public void setShowIcon(JSONObject val) {
		if(!"".equals(val) && val != null){
			name = val.optString("name");
			enable = val.optInt("enable");
			String iconJon = "";
			if("refresh".equals(name)){
				iconJon = "gezico_m_shuaxinlanse";
			}else if("search".equals(name)){
				iconJon = "gezico_m_sousuolanse";
			}else if("add".equals(name)){
				iconJon = "gezico_m_tianjiazhengchang";
			}else if("clean".equals(name)){
				iconJon = "gezico_m_shanchu";
			}else if("info".equals(name)){
				iconJon = "gezico_m_tanhaolanse";
			}else if("location".equals(name)){
				iconJon = "gezico_m_dingweilanse";
			}else if("phone".equals(name)){
				iconJon = "gezico_m_dianhualanse";
			}else if("sound".equals(name)){
				// Only the "sound" icon creates the recognizer and dialog; mInitListener reports a
				// failed engine start with a toast showing the error code.
				mIat = SpeechRecognizer.createRecognizer(context, mInitListener);
				iatDialog = new RecognizerDialog(context, mInitListener);
				iconJon = "gezico_m_shengyinlanse";
			}else if("share".equals(name)){
				iconJon = "gezico_m_fenxianglanse";
			}else if("favor".equals(name)){
				iconJon = "gezic_m_shoucanglanse";
			}else if("right".equals(name)){
				iconJon = "gezico_m_houyiye";
			}else if("back".equals(name)){
				iconJon = "gezico_m_fanhui";
			}else if("ok".equals(name)){
				iconJon = "gezico_m_tijiao";
			}else if("close".equals(name)){
				iconJon = "gezico_m_quxiao";
			}else if("unfold".equals(name)){
				iconJon = "gezico_m_xialiye";
			}else if("fold".equals(name)){
				iconJon = "gezico_m_xiangyou";
			}
			JSONArray jsonArray = IconFontUtil.getInstance().getFromAssets(context, ReportProperty.iconfontJson, iconJon);
			img.setVectorAttr(jsonArray.optJSONObject(0));
			// Any enable value other than 1 greys the icon and disables it, and onClick ignores
			// taps in that case too.
			if(enable == 1){
				img.setTextColor(Color.parseColor("#4A7DB1"));
			}else{
				img.setTextColor(Color.parseColor("#727272"));
				img.setEnabled(false);
			}
		}
	}
	
	/**
	 * 初始化监听。
	 */
	private InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			if (code != ErrorCode.SUCCESS) {
				Toast.makeText(context, "初始化失败,错误码：" + code, Toast.LENGTH_LONG).show();
			} 
		}
	};
	
    /**
     * 听写UI监听器
     */
    private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// Chunks with isLast false are passed to QueryJsonParser; the chunk flagged as last is
			// not parsed.
			if(!isLast) {
	            QueryJsonParser.parseIatResult(results.getResultString());
	        }
		}

		@Override
		public void onError(SpeechError error) {
			Toast.makeText(context, error.getPlainDescription(true), Toast.LENGTH_SHORT).show();
		}
	};
	
    /**
	 * 参数设置
	 */
	public void setParam(){
		// 清空参数
		mIat.setParameter(SpeechConstant.PARAMS, null);
		// 设置语言
		mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
		// 设置语言区域
		mIat.setParameter(SpeechConstant.ACCENT, "mandarin");
		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter(SpeechConstant.VAD_BOS, "4000");
		//设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
		mIat.setParameter(SpeechConstant.VAD_EOS, "1000");
		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter(SpeechConstant.ASR_PTT, "1");
	}
	
	@Override
	public void onClick(View v) {
		if(enable == 1){
			// Dispatches on the name saved by setShowIcon; "location" opens QueryStyleMapActivity
			// with an empty address and an entryform of "href".
			if("location".equals(name)){
				Intent gdMap = new Intent(context, QueryStyleMapActivity.class);
	    		gdMap.putExtra("address", "");
	    		gdMap.putExtra("entryform", "href");
	    		context.startActivity(gdMap);
			}else if("phone".equals(name)){
				// A tel: URI with no number opens the dialer with nothing filled in.
				Uri uri = Uri.parse("tel:");
				Intent it = new Intent(Intent.ACTION_DIAL, uri);    
				context.startActivity(it);
			}else if("sound".equals(name)){
				// setParam resets the recognizer and sets Mandarin Chinese, a 4000 ms
				// start-of-speech timeout, a 1000 ms end-of-speech silence and punctuated results.
				// mIat exists only if setShowIcon saw the name "sound".
				setParam();
				iatDialog.setListener(recognizerDialogListener);
				iatDialog.show();
			}else{
				Toast.makeText(context, "此处仅用于演示界面效果，实际应用可触发相关操作", Toast.LENGTH_SHORT).show();
			}
		}
		
	}

}

/*
 * Full-screen Activity that shows a chart bitmap under a custom title bar and shares its state
 * through static fields. Callers set bmp before starting it. onCreate publishes the live instance
 * in touchImg, which jump and clearView use, so both need onCreate to have run first. jump
 * finishes this screen and opens ReportActivity once, because it sets isLeave and nothing here
 * resets it.
 */
package com.valtavan.tab;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixrotor.mobile.util.ExitApplication;

/**
 * @description 全屏显示图表对应的Activity。
 *
 */
public class TouchImgActivity extends Activity {
	public static Bitmap bmp;
	private RadioButton rb_last;
	private RadioButton rb_next;
	public static TouchImgActivity touchImg;
	public static ImageView iv = null;
	public static boolean isLeave = false;
	public static float scale = 1.0f;	// 图片缩放比例记录
	public static float oldDist = 0.0f;	// oldDist记录上个触点距离
	public static float newDist = 0.0f;	// newDist记录当前触点距离
	public static TextView tv_left = null;	// 箭头向左点击按钮
	public static TextView tv_right = null;	// 箭头向右点击按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The custom title must be requested before setContentView, and its layout is set with
		// setFeatureInt only after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.gez_touchimg);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.gez_title);
		touchImg = this;
		iv = (ImageView) findViewById(R.id.imaheview);
		if (bmp != null)
			iv.setImageBitmap(bmp);
		
		//将当前Activity加入ExitApplication
		ExitApplication.getInstance().addActivity(this);
	}
	
	public void initRB(){
	}
	
	public static void jump() {
		if (!isLeave) {
			Intent intent = new Intent();
			intent.putExtra("reportJson", "");
			clearView();
			intent.setClass(touchImg, ReportActivity.class);
			touchImg.startActivity(intent);
			isLeave = true;
		}
	}
	
	public static void clearView() {
		touchImg.finish();
		System.gc();
	}

	public void setTitle() {
	}
}

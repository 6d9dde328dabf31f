/*
 * Shows the static bitmap ng_bmp full screen and, on finger release, calls jumpBack on the
 * DrawGroupReportActivity instance held in its static dra field. The static jump() finishes this
 * page and starts DrawGroupReportActivity with an empty reportJson and FLAG_ACTIVITY_CLEAR_TOP.
 * ng_isLeave limits that to one run, since nothing here sets it back to false.
 */
package com.ixrotor.mobile.group.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.valtavan.tab.R;

public class NormalGroup_TouchImgActivity extends Activity {

			public static ImageView ng_iv = null;
			public static Bitmap ng_bmp;
			public static NormalGroup_TouchImgActivity ng_touchImg;
			public static boolean ng_isLeave = false;
			public static float ng_scale = 1.0f;
			public static float ng_oldDist = 0.0f;
			public static float ng_newDist = 0.0f;
			/**
			 * @see android.app.Activity#onCreate(android.os.Bundle)
			 */
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.gez_normalgroup_touchimg);
				ng_touchImg = this;
				ng_iv = (ImageView) findViewById( R.id.ng_imaheview);
				// ng_bmp must be stored before this page starts; when it is null no image is set.
				if(ng_bmp != null){
					ng_iv.setImageBitmap(ng_bmp);
				}
				rePairBtn();
			}

			// Lifting the finger off the picture leaves it through the group page that opened it.
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					DrawGroupReportActivity.dra.jumpBack();
				}
				return true;
			}
			
			/**
			 * Disables the last and next buttons in this layout, as the group page does for its
			 * own.
			 */
			public void rePairBtn() {
				((RadioButton) findViewById( R.id.ng_radio_last)).setClickable(false);
				((RadioButton) findViewById( R.id.ng_radio_next)).setClickable(false);
			
		}
			/** jump:(跳转). <br/>
			 */
			public static void jump() {
				if (ng_isLeave == false) {
					Intent intent = new Intent();
					intent.putExtra("reportJson", "");
					// Finishes the instance held in ng_touchImg, which is still used on the next
					// lines to start the new page.
					clearView();
					intent.setClass(ng_touchImg, DrawGroupReportActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ng_touchImg.startActivity(intent);
					ng_isLeave = true;
				}
			}

			/** clearView:(finish). <br/>
			 */
			public static void clearView() {
				ng_touchImg. finish();
				System.gc(); //回收内存
			}

}

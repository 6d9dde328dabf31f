/*
 * Builds a full-screen, half-transparent overlay that centres a loading animation and, optionally,
 * a line of tip text. The constructor does all the work. It loads the animation from the app's
 * assets into a GifView and styles a text view, then chooses the layout from the tip text. A
 * non-empty tip puts the animation and text side by side in a horizontal box with a nine-patch
 * background read from the assets by the helper method.
 */
package com.valtavan.mobile.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtavan.mobile.component.gif.GifView;
import com.valtavan.mobile.util.GeeznLog;
import com.ixrotor.mobile.util.DipUtil;

import java.io.IOException;
import java.io.InputStream;

public class WaitPanel extends LinearLayout{
	
	public WaitPanel(Context context,String tipsContent) {
		super(context);
		LayoutParams mainParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
        this.setLayoutParams(mainParams);
    	this.setBackgroundColor(Color.argb(127, 0, 0, 0));//充满半透明背景
    	this.setGravity(Gravity.CENTER);
    	this.setOrientation(LinearLayout.VERTICAL);
    	this.setPadding(DipUtil.dip2px(context, 20), 0, DipUtil.dip2px(context, 20), 0);
    	LinearLayout bg = new LinearLayout(context);
    	LayoutParams bgParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	bgParams.gravity = Gravity.CENTER;
    	bgParams.setMargins(0, 0, 0, 0);
    	bg.setLayoutParams(bgParams);
    	bg.setGravity(Gravity.CENTER);
    	// The nine-patch lets the box stretch around its contents; if the asset can't be read, the
    	// helper returns null and the box has no background.
    	bg.setBackgroundDrawable(get9pngDrawable(context, "otherImage/loading_bg.9.png"));
    	bg.setOrientation(LinearLayout.HORIZONTAL);
    	bg.setPadding(DipUtil.dip2px(context, 20), 0, DipUtil.dip2px(context, 20), 0);
			
		GifView gif = new GifView(context);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		gif.setLayoutParams(params);
		// A missing or unreadable GIF asset is logged and not rethrown, so construction carries
		// on.
		try {															
			gif.setGifImage(context.getAssets().open("otherImage/loading.gif"));
		} catch (IOException e) {				
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR,Log.getStackTraceString(e));
		}
		
		TextView tips = new TextView(context);
		LayoutParams tipsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tips.setLayoutParams(tipsParams);
		tips.setText(tipsContent);
		tips.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		tips.setTextColor(Color.parseColor("#ffcccccc"));

		// Only the exact empty string selects the bare animation. Null or any other text, even
		// spaces, gets the box with the text view.
		if (!"".equals(tipsContent)) {
		bg.addView(gif);
    	bg.addView(tips);
    	this.addView(bg);
		}
		else {
			this.addView(gif);
		}

	}
	
	/**
	 * Decodes the asset into a bitmap and wraps it with its nine-patch chunk so it stretches by
	 * the image's own guides; the empty Rect gives zero padding. Returns null when opening fails,
	 * and closes the stream whenever it was opened.
	 */
	private NinePatchDrawable get9pngDrawable(Context ctx,String path){
		NinePatchDrawable drawable = null;
		InputStream is = null;
		try {
            is = ctx.getAssets().open(path);
            Bitmap bm = BitmapFactory.decodeStream(is);
            drawable = new NinePatchDrawable(bm, bm.getNinePatchChunk(), new Rect(), null);
        } catch (IOException e) {
          e.printStackTrace();
          GeeznLog.log(GeeznLog.ERROR,Log.getStackTraceString(e));
        }finally{
        	if(is!=null){
        		try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
		return drawable;
	}

}

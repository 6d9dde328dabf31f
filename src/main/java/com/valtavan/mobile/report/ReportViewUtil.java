/*
 * Captures a report's view tree as one image and saves it to the camera folder. copyScreenPicter
 * finds the root AbsoluteLayout and walks its scroll views with the two recursive getDataView
 * overloads. Each AbsoluteLayout found is drawn into a bitmap keyed by its tag. viewToBitmap then
 * stitches the parts tagged "topleft", "top", "left" and "reportBody" into their screen
 * arrangement, and saveBitmapToCamera writes the result and asks the media scanner to index it.
 * The class is a shared singleton; the context field is set by copyScreenPicter and read later by
 * viewToBitmap.
 */
package com.valtavan.mobile.report;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ReportViewUtil {

	
	private static ReportViewUtil single = new ReportViewUtil();
	
	/**
	 * Holds the application context, not the caller's context, so the singleton does not keep an
	 * activity reachable.
	 */
	private Context context;
	
	public static ReportViewUtil getInstance(){
		return single;
	}
	
	public void copyScreenPicter(Context context, LongPressView reportView){
		this.context = context.getApplicationContext();
		AbsoluteLayout rootView = null;
		// Child 0 is either the report layout itself or a nested LongPressView whose own child 0
		// is that layout.
		View view = reportView.getChildAt(0);
		if(view instanceof AbsoluteLayout){
			rootView = (AbsoluteLayout)view;
		}
		if(view instanceof LongPressView){
			LongPressView childLongPress = (LongPressView)view;
			rootView = (AbsoluteLayout)childLongPress.getChildAt(0);
		}
		// Parts with the same tag overwrite each other, so only the last one drawn is kept.
		Map<String, Bitmap> map = new HashMap<String, Bitmap>();
		// capture every report part found in the scroll views, keyed by view tag
		for (int i = 0; i < rootView.getChildCount(); i++) {
			View abs = rootView.getChildAt(i);
			if(abs instanceof HorizontalScrollView){
				HorizontalScrollView horView = (HorizontalScrollView)abs;
				getDataView(horView, map);
			}else if(abs instanceof ScrollView){
				ScrollView scrView = (ScrollView)abs;
				getDataView(scrView, map);
			}
		}
		viewToBitmap(map);
	}

	/**
	 * The result depends on which parts exist. Example: with only "top" and "reportBody", the body
	 * is stacked under the top. With "topleft" present, the "top" and "left" parts are expected
	 * too, because buildTopAndLeft reads their sizes.
	 */
	private void viewToBitmap(Map<String, Bitmap> map) {
		Bitmap topLeftBit = map.get("topleft");
		Bitmap topBit = map.get("top");
		Bitmap leftBit = map.get("left");
		Bitmap bodyBit = map.get("reportBody");
		Bitmap newBitmap = null;
		if(topLeftBit != null){
			newBitmap = buildTopAndLeft(topLeftBit, topBit, leftBit);
			if(bodyBit != null){
				// The body is drawn at the corner's size as its offset. Example: topleft 100x40,
				// top 500x40 and left 100x800 give a 600x840 canvas with the body at (100, 40);
				// any body pixels beyond that canvas are clipped.
				newBitmap = buildTopLeftAndBody(newBitmap, bodyBit, topLeftBit.getWidth(), topLeftBit.getHeight());
			}
		}else if(topBit != null){
			newBitmap = topBit;
			if(leftBit != null ){
				newBitmap = buildTopLeft(newBitmap, leftBit);
				if(bodyBit != null){
					newBitmap = buildTopLeftAndBody(newBitmap, bodyBit, leftBit.getWidth(), topBit.getHeight());
				}
			}else if(bodyBit != null){
				newBitmap = buildTopAndBody(newBitmap, bodyBit);
			}
		}else if(leftBit != null){
			newBitmap = leftBit;
			if(bodyBit != null){
				newBitmap = buildLeftAndBody(newBitmap, bodyBit);
			}
		}else{
			newBitmap = bodyBit;
		}
		saveBitmapToCamera(context, newBitmap, "");
		// After saving, every captured part is recycled. This can include the saved image itself
		// when it was taken straight from the map.
		for(Bitmap bmp : map.values()){
			bmp.recycle();
			System.gc();
		}
	}

	/**
	 * Width is the sum and height the larger of the two. Example: left 100x800 and body 500x600
	 * give 600x800, with the body at x = 100.
	 */
	private Bitmap buildLeftAndBody(Bitmap left, Bitmap body) {
		int width = left.getWidth() + body.getWidth();
		Bitmap newbmp = Bitmap.createBitmap(width,
				left.getHeight() > body.getHeight() ? left.getHeight() : body
						.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(newbmp);
		cv.drawBitmap(left, 0, 0, null);
		cv.drawBitmap(body, left.getWidth(), 0, null);
		cv.save(Canvas.ALL_SAVE_FLAG);
		cv.restore();
		return newbmp;
	}

	/**
	 * Width is the larger of the two and height the sum. Example: top 500x40 and body 480x600 give
	 * 500x640, with the body at y = 40.
	 */
	private Bitmap buildTopAndBody(Bitmap top, Bitmap body) {
		int i  = top.getWidth() > body.getWidth() ? top.getWidth() : body.getWidth();
		int height = top.getHeight() + body.getHeight();
		Bitmap newbmp = Bitmap.createBitmap(i,
				height, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(newbmp);
		cv.drawBitmap(top, 0, 0, null);
		cv.drawBitmap(body, 0, top.getHeight(), null);
		cv.save(Canvas.ALL_SAVE_FLAG);
		cv.restore();
		return newbmp;
	}

	private Bitmap buildTopLeftAndBody(Bitmap newBitmap, Bitmap body, int x,
			int y) {
		// The canvas keeps the header image's size, so the body is clipped to it.
		Bitmap newbmp = Bitmap.createBitmap(newBitmap.getWidth(), newBitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(newbmp);
		cv.drawBitmap(newBitmap, 0, 0, null);
		cv.drawBitmap(body, x, y, null);
		cv.save(Canvas.ALL_SAVE_FLAG);
		cv.restore();
		return newbmp;
	}

	private Bitmap buildTopAndLeft(Bitmap topLeft, Bitmap top, Bitmap left) {
		int width = topLeft.getWidth() + top.getWidth();
		int height = topLeft.getHeight() + left.getHeight();
		Bitmap newbmp = Bitmap.createBitmap(width,
				height, Bitmap.Config.ARGB_8888);

		Canvas cv = new Canvas(newbmp);
		cv.drawBitmap(topLeft, 0, 0, null);
		cv.drawBitmap(top, topLeft.getWidth(), 0, null);
		cv.drawBitmap(left, 0, topLeft.getHeight(), null);
		cv.save(Canvas.ALL_SAVE_FLAG);
		cv.restore();
		return newbmp;
	}

	/**
	 * Draws top right of left and left below top, as on screen without a corner part.
	 */
	private Bitmap buildTopLeft(Bitmap top, Bitmap left) {
		// Nothing is drawn in the left.width by top.height corner, so it stays transparent in the
		// ARGB_8888 bitmap.
		int width = left.getWidth() + top.getWidth();
		int height = top.getHeight() + left.getHeight();
		Bitmap newbmp = Bitmap.createBitmap(width,
				height, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(newbmp);
		cv.drawBitmap(top, left.getWidth(), 0, null);
		cv.drawBitmap(left, 0, top.getHeight(), null);
		cv.save(Canvas.ALL_SAVE_FLAG);
		cv.restore();
		return newbmp;
	}

	private void getDataView(HorizontalScrollView horView, Map<String, Bitmap> map) {
		for (int i = 0; i < horView.getChildCount(); i++) {
			View view = horView.getChildAt(i);
			if(view instanceof HorizontalScrollView){
				HorizontalScrollView childHorView = (HorizontalScrollView)view;
				getDataView(childHorView, map);
			}else if(view instanceof ScrollView){
				ScrollView scrView = (ScrollView)view;
				getDataView(scrView, map);
			}else if(view instanceof AbsoluteLayout){
				// The parts use RGB_565, which has no alpha and takes 2 bytes per pixel; the
				// merged images use ARGB_8888. The view must be laid out with a non-zero size,
				// since createBitmap rejects a zero width or height, and it must carry a tag for
				// the map key.
				Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(bitmap);
				view.draw(canvas);
				map.put(view.getTag().toString(), bitmap);
			}
		}
	}
	
	/**
	 * Mirror of the HorizontalScrollView overload; between them they recurse through any nesting
	 * of the two scroll types.
	 */
	private void getDataView(ScrollView scrView, Map<String, Bitmap> map) {
		for (int i = 0; i < scrView.getChildCount(); i++) {
			View view = scrView.getChildAt(i);
			if(view instanceof HorizontalScrollView){
				HorizontalScrollView horView = (HorizontalScrollView) view;
				getDataView(horView, map);
			}else if(view instanceof ScrollView){
				ScrollView childScrView = (ScrollView)view;
				getDataView(childScrView, map);
			}else if(view instanceof AbsoluteLayout){
				Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(bitmap);
				view.draw(canvas);
				map.put(view.getTag().toString(), bitmap);
			}
		}
	}
	
	public Boolean saveBitmapToCamera(Context context, Bitmap bm, String name) {

		if (name == null || name.equals("")) {
			// The name is the current time to the second, so two saves within one second share a
			// name, and the existing file is deleted before the new one is written.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");    
			Date curDate = new Date(System.currentTimeMillis());    
			name = formatter.format(curDate) + ".jpg";
		}
		// DCIM路径目录
		String DCIMCamera_PATH = Environment.getExternalStorageDirectory()
				+ "/DCIM/Camera/";
		// 图片路径+名称
		File file = new File(DCIMCamera_PATH, name);
		// Creates DCIM/Camera under external storage if it is missing.
		file.getParentFile().mkdirs();
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream out = null;
		try {
			// 实例化文件流对象
			out = new FileOutputStream(file);
			// 压缩要报存的bitmap
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			// 刷新文件流
			out.flush();
			// 关闭文件流
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// On a failure, false is returned and no scan broadcast is sent.
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// 通知相机刷新界面
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(file);
		intent.setData(uri);
		context.sendBroadcast(intent);
		return true;
	}
}

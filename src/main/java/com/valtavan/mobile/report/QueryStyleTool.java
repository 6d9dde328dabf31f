/*
 * Stateless helpers behind one eagerly created instance: the screen size class and orientation
 * from the current configuration, and whether the device has telephony. They also decode asset
 * images to bitmaps, nine-patches or bitmap drawables and build time-stamped transaction ids.
 */
package com.valtavan.mobile.report;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;

import com.valtavan.mobile.util.GeeznLog;

import java.io.IOException;
import java.io.InputStream;

/**
 * Device questions and pictures read from assets for the query and report views.
 */
public class QueryStyleTool {

	/**
	 * Created when the class loads, so getInstance needs no locking and never returns null.
	 */
	private static QueryStyleTool instance = new QueryStyleTool();

	private QueryStyleTool() {
	}

	public static QueryStyleTool getInstance() {
		return instance;
	}

	// 大屏(large及以上)视为平板
	public boolean isTabletDevice(Context context) {
		// Masks out the size bits; the size constants rise from small to xlarge, so >= LARGE
		// covers large and xlarge.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public boolean isScreenOriatationPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	// 设备能否打电话发短信
	public boolean isCall(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	/** A nine-patch from a compiled .9.png asset, null when the asset can't be read. */
	public NinePatchDrawable draw9patch(Context context, String path) {
		Bitmap bm = getAssetsBitmap(context, path);
		if (bm == null) {
			return null;
		}
		// Only a .9.png compiled by the build tool carries a chunk; the empty Rect gives the
		// drawable zero padding.
		return new NinePatchDrawable(context.getResources(), bm, bm.getNinePatchChunk(), new Rect(), null);
	}

	/** An asset image, null when it can't be read. */
	public Bitmap getAssetsBitmap(Context context, String path) {
		InputStream is = null;
		try {
			is = context.getAssets().open(path);
			// decodeStream gives null for an asset that opens but isn't an image, so null also
			// covers that case, with nothing logged.
			return BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			GeeznLog.log(GeeznLog.ERROR, "读取图片失败:" + path);
			return null;
		} finally {
			// Runs after the return value is computed; a failed close is ignored and the bitmap is
			// still returned.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public BitmapDrawable getpngDrawable(Context context, String path) {
		// Passing the resources makes the drawable use the display's density.
		return new BitmapDrawable(context.getResources(), getAssetsBitmap(context, path));
	}

	// 微信分享请求的唯一标识
	public String buildTransaction(String type) {
		// For example "text" at 123 ms gives "text123", and null gives "123"; two calls in the
		// same millisecond give the same id.
		return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}

/*
 * Loads app assets as UTF-8 text or as bitmaps, keeping the AssetManager from the first Context
 * passed in a static field that both readers share. Failures are printed rather than thrown, so
 * readFile returns an empty string and readImage returns null.
 */
package com.ixrotor.mobile.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileOperator {
	private static AssetManager manager = null;
	
	/**
	 * 读取文件内容(String)
	 * @param context
	 * @param path  参数路径。
	 * */
	public static String readFile(Context context, String path) {
		String result = "";
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		try {
			if (manager == null)
				manager = context.getAssets();

			is = manager.open(path);

			baos = new ByteArrayOutputStream();
			int i = -1;
			byte[] b = new byte[1024];

			// Copies the stream in 1024-byte chunks so the whole asset is in memory before
			// decoding, which keeps multi-byte UTF-8 characters from being split.
			while ((i = is.read(b)) != -1) {
				baos.write(b, 0, i);
			}
			result = new String(baos.toByteArray(), "UTF-8");

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
				}
			if (baos != null)
				try {
					baos.flush();
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return result;
	}

	
	/**
	 * 读取图片
	 * @param path  参数路径。
	 * */
	public static Bitmap readImage(Context context,String path){
		InputStream is =null;
		Bitmap bitmap = null;
		try {
			if (manager == null)
				manager = context.getAssets();
			is = manager.open(path);
			
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// RGB_565 uses 2 bytes per pixel instead of 4, so a 100x100 image needs 20,000 bytes.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			bitmap = BitmapFactory.decodeStream(is,null, opt);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		 return bitmap;
	}
	/**
	 * 释放Bitmap
	 * @param bitmap 要释放的bitmap
	 * */
	public static void recycleBitmap(Bitmap bitmap){
		// A null bitmap throws NullPointerException; a recycled bitmap must not be drawn again.
		bitmap.recycle();
	}
}

/*
 * Applies a remotely loaded bitmap to a report view chosen by a type code, then optionally stores
 * it for offline use. loadImage hands the URL to a fresh AsyncImageLoader and, in the callback,
 * sets the bitmap as a cell image, an input-cell image or a layout background. Cells whose adjust
 * value is 50 get the bitmap stretched by zoomImg. Cells with adjust 48 are enlarged and
 * repositioned when the bitmap exceeds their size. The same four type constants are read by
 * AsyncImageLoader to pick the decode sample size.
 */
package com.valtavan.mobile.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.valtavan.mobile.report.ImageReport;
import com.valtavan.mobile.report.OffLineManager;
import com.ixrotor.mobile.inputreport.report.NormalInputReport;
import com.ixrotor.mobile.service.ReportProperty;

public class LoadImage {
	/** 单元格图片信息 **/
	public static final byte TYPE_CELL_IMAGE = 0;

	/** 单元格文本信息 **/
	public static final byte TYPE_CELL_TEXT = 1;

	/** 背景图信息 **/
	public static final byte TYPE_REPORT_BACKGROUND = 2;

	/** 单元格录入表样图片信息 **/
	public static final byte TYPE_CELL_INPUT = 3;

	public void loadImage(final String url, final Object obj,
			final byte type, final String host) {
		// Each call builds its own loader, and with it its own five-thread pool and a Handler
		// bound to the calling thread.
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
		asyncImageLoader.loadDrawable(url, obj, type,
				new AsyncImageLoader.ImageCallback() {
					// Runs on the thread that called loadImage; bm is null if decoding failed.
					public void imageLoaded(Bitmap bm) {
						switch (type) {
						case TYPE_CELL_IMAGE:
							ImageReport iv = (ImageReport) obj;
							// ----------设置图片是支持拉伸显示-----------
							int adjust = iv.getAdjust();
							if (adjust == 50) {
								iv.setBackgroundDrawable(new BitmapDrawable(
										zoomImg(bm, iv.getW(), iv.getH())));
							} else {
								// 按图片原始大小和按比例缩放不处理
								iv.setImageBitmap(bm);
								// Growth happens only when the bitmap is wider or taller than the
								// cell; both dimensions are then set to the bitmap's, even if only
								// one was exceeded.
								if (48 == adjust
										&& (iv.getW() < bm.getWidth() || iv
												.getH() < bm.getHeight())) {
									AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) iv
											.getLayoutParams();
									lp.width = bm.getWidth();
									lp.height = bm.getHeight();
									// A stored x smaller than the bitmap width snaps to 0: x_2 of
									// 30 with a 120-wide bitmap gives x 0, while x_2 of 200 keeps
									// 200. The y coordinate follows the same rule using the
									// height.
									if (iv.getX_2() < bm.getWidth()) {
										lp.x = 0;
									} else {
										lp.x = iv.getX_2();
									}
									if (iv.getY_2() < bm.getHeight()) {
										lp.y = 0;
									} else {
										lp.y = iv.getY_2();
									}
									iv.setLayoutParams(lp);
									iv.invalidate();
									AbsoluteLayout parent = (AbsoluteLayout) iv
											.getParent();
									// Removing and re-adding the view moves it to the end of the
									// parent's child list, so it draws above its siblings.
									parent.removeView(iv);
									parent.addView(iv);
								}
							}
							// The bitmap is kept on the cell, and CENTER_INSIDE is set whichever
							// branch above ran.
							iv.setBm(bm);
							iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							break;
						case TYPE_CELL_TEXT:
							break;
						case TYPE_REPORT_BACKGROUND:
							AbsoluteLayout abs = (AbsoluteLayout) obj;
							abs.setBackgroundDrawable(new BitmapDrawable(bm));
							break;
						case TYPE_CELL_INPUT:
							NormalInputReport nir = (NormalInputReport) obj;
							// ----------设置图片是支持拉伸显示-----------
							if (nir.getaT() == 50) {
								nir.setBackground(new BitmapDrawable(
										zoomImg(bm, nir.getW(), nir.getH())));
							} else {
								// Input cells get one pixel of top and bottom padding before the
								// image is set.
								nir.setPadding(0, 1, 0, 1);
								nir.setImage(new BitmapDrawable(bm));
								// Same enlargement and positioning rule as for image cells, keyed
								// on getaT instead of getAdjust.
								if (48 == nir.getaT()
										&& (nir.getW() < bm.getWidth() || nir
												.getH() < bm.getHeight())) {
									AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) nir
											.getLayoutParams();
									lp.width = bm.getWidth();
									lp.height = bm.getHeight();
									if (nir.getX_2() < bm.getWidth()) {
										lp.x = 0;
									} else {
										lp.x = nir.getX_2();
									}
									if (nir.getY_2() < bm.getHeight()) {
										lp.y = 0;
									} else {
										lp.y = nir.getY_2();
									}
									nir.setLayoutParams(lp);
									nir.invalidate();
									AbsoluteLayout parent = (AbsoluteLayout) nir
											.getParent();
									parent.removeView(nir);
									parent.addView(nir);
								}
							}
							break;
						}
						// 在在线状态时监测是否需要离线下载，需要则保存之
						if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_ONLINE
								&& ReportProperty.getInstance().getAutoSave() == 1) {
							// Runs for every type, including TYPE_CELL_TEXT, whenever the network
							// state is online and auto-save is 1.
							OffLineManager.offLine_saveImage(bm, url, host);
						}
					}
				});
	}

	/**
	 * 缩放图片
	 * 
	 * @param bm
	 * @param newWidth
	 * @param newHeight
	 * @return 缩放后的图片
	 */
	public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		// Separate factors let the result change aspect ratio: 200x100 zoomed to 50x50 gives 0.25
		// horizontally and 0.5 vertically.
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
				true);
		// Filtering is requested, so pixels are smoothed while scaling.
		return newbm;
	}

}

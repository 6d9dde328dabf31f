/*
 * Builds a picture box at an absolute position and fills it from a JSON array of picture entries.
 * showPic does all loading on a new thread and collects ready bitmaps in list, while handler shows
 * list.get(currIndex) in the ImageView. If the first entry has loop set, every URL is downloaded
 * and given a blurred shadow, and that same thread then cycles through them. Otherwise one picture
 * is taken from the network, the offline cache or bundled files, depending on the net state, and
 * is optionally given rounded corners, a frame and a grey backing. Attach and detach stop and
 * restart the cycling through workFlag, looping and slideshow.
 */
package com.valtavan.mobile.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.ixrotor.mobile.inputreport.engine.SpecialLinearLayout;
import com.ixrotor.mobile.service.ReportProperty;
import com.ixrotor.mobile.util.FileOperator;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;

public class SpecialPicView extends SpecialLinearLayout {
	private Context context;
	private List<Bitmap> list = new ArrayList<Bitmap>();
	private ImageView img;
	private int currIndex = 0;
	/**
	 * Cleared on detach to end the slideshow loop, and set again on attach.
	 */
	private volatile boolean workFlag = true;
	/**
	 * True while a thread is inside runSlideshow. It is used so that re-attaching does not start a
	 * second cycling thread.
	 */
	private volatile boolean looping = false;
	/**
	 * Set once cycling has started, so onAttachedToWindow knows there is a slideshow to resume.
	 */
	private volatile boolean slideshow = false;

	/**
	 * loc holds x, y, width and height. When both sides exceed 4 px, the box is inset 2 px on each
	 * side. For example, {10, 20, 100, 50} gives a 96x46 box at (12, 22).
	 */
	public SpecialPicView(Context context, int[] loc) {
		super(context);
		this.context = context;
		AbsoluteLayout.LayoutParams LP;
		if (loc[2] > 4 && loc[3] > 4) {
			LP = new AbsoluteLayout.LayoutParams(loc[2] - 4, loc[3] - 4, loc[0] + 2,
					loc[1] + 2);
		} else {
			LP = new AbsoluteLayout.LayoutParams(loc[2], loc[3], loc[0], loc[1]);
		}
		this.setLayoutParams(LP);
		this.setGravity(Gravity.CENTER);
		init();
	}

	private void init() {
		img = new ImageView(context);
		this.addView(img);
	}

	/**
	 * Returns at once, because all network and decode work runs on the new thread. The loop flag
	 * is read from element 0 only.
	 */
	public void showPic(final JSONArray val) throws Exception {
		new Thread() {
			public void run() {
				try {
					boolean loop = val.getJSONObject(0).optBoolean("loop");
					if (loop) {
						for (int i = 0; i < val.length(); i++) {
							String url = val.getJSONObject(i).getString("url");
							if (!"".equals(url)) {
								Bitmap mBitmap = loadImageFromUrl(url);
								if (mBitmap != null) {
									mBitmap = addBitmapShadow(mBitmap);
									list.add(mBitmap);
								}
							}
						}
						// Runs on this loader thread and blocks it until the view is detached or
						// list is empty.
						runSlideshow();
					} else {
						String url = val.getJSONObject(0).getString("url");
						if (!"".equals(url)) {
							boolean isRound = val.optJSONObject(0).optBoolean("isRound");
							Bitmap mBitmap = null;
							SharedPreferences settings = context.getSharedPreferences(
									ReportProperty.SETTING_INFOS, 0);

							// Online downloads the picture and may cache it in the host's offline
							// folder. Offline reads that cache, and inner demo reads a bundled file
							// under images/. Any other state leaves mBitmap null.
							if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_ONLINE) {
								mBitmap = loadImageFromUrl(url);
								// 判断是否自动缓存
								if (ReportProperty.getInstance().getAutoSave() == 1) {
									OffLineManager.offLine_saveImage(mBitmap, url,
											ReportProperty.getInstance().getHost());
								}
							} else if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_OFFLINE) {
								mBitmap = OffLineManager.offLine_readImage(url,
										ReportProperty.getInstance().getHost());
							} else if (ReportProperty.getInstance().getNetState() == ReportProperty.NET_INNER_DEMO) {
								mBitmap = FileOperator.readImage(context, "images/" + url);
							}

							if (mBitmap == null) {
								// nothing loaded, so list stays empty
							} else if (isRound) {
								// Steps for the rounded case: clip the corners, put a 6 px white
								// frame around the picture, then make a grey rounded backing of
								// the framed size.
								mBitmap = getRoundCornerBitmap(mBitmap);
								mBitmap = addRoundFrame(mBitmap, 6);
								Bitmap shadowBitmap = addShadow(mBitmap);

								Paint paint = new Paint();
								Canvas canvas = new Canvas(shadowBitmap);
								// Draws the framed picture 1 px higher on the grey backing, so a 1
								// px grey edge shows along the bottom.
								canvas.drawBitmap(mBitmap, 0, -1, paint);
								canvas.save(Canvas.ALL_SAVE_FLAG);
								canvas.restore();
								list.add(shadowBitmap);
							} else {
								mBitmap = addBitmapShadow(mBitmap);
								list.add(mBitmap);
							}
						}
						// Shows list.get(currIndex), which is index 0 here, on the handler's
						// thread. If nothing loaded, the handler does nothing.
						handler.sendEmptyMessage(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}.start();
	}

	/**
	 * Shows the next picture of list every 3 seconds while the view is attached.
	 */
	private void runSlideshow() {
		looping = true;
		slideshow = true;
		while (workFlag) {
			if (list.size() == 0) {
				break;
			} else {
				currIndex = (currIndex + 1) % list.size();
				handler.sendEmptyMessage(0);
			}
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		looping = false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Re-arms the loop. looping is set before the thread starts so that two quick attaches
		// cannot both start one.
		workFlag = true;
		if (slideshow && !looping) {
			looping = true;
			new Thread() {
				public void run() {
					runSlideshow();
				}
			}.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		workFlag = false;
		super.onDetachedFromWindow();
	}

	/**
	 * Returns an opaque grey bitmap the size of mBitmap with 15 px rounded corners. It is used as
	 * a backing, and mBitmap's pixels are not copied.
	 */
	protected Bitmap addShadow(Bitmap mBitmap) {
		Bitmap newBitmap = Bitmap.createBitmap(
				mBitmap.getWidth(), mBitmap.getHeight(),
				Bitmap.Config.RGB_565);
		Canvas c = new Canvas(newBitmap);
		c.drawColor(0xffbbbbbb); // 设置阴影的颜色
		return getRoundCornerBitmap(newBitmap);
	}

	/**
	 * Returns a bitmap w px larger in each dimension, filled white with rounded corners, with
	 * mBitmap drawn centred at offset w/2.
	 */
	protected Bitmap addRoundFrame(Bitmap mBitmap, int w) {
		int picw = mBitmap.getWidth() + w;
		int pich = mBitmap.getHeight() + w;

		Bitmap bitmap = Bitmap.createBitmap(picw, pich,
				Config.ARGB_8888);
		int[] pix = new int[picw * pich];
		for (int y = 0; y < pich; y++) {
			for (int x = 0; x < picw; x++) {
				int index = y * picw + x;
				// pix starts all zero, and OR-ing with 0xff sets every channel to 255, so each
				// pixel becomes opaque white.
				int r = (pix[index] >> 16) & 0xff | 0xff;
				int g = (pix[index] >> 8) & 0xff | 0xff;
				int b = pix[index] & 0xff | 0xff;
				pix[index] = 0xff << 24 | (r << 16) | (g << 8) | b;
			}
		}
		bitmap.setPixels(pix, 0, picw, 0, 0, picw, pich);
		bitmap = getRoundCornerBitmap(bitmap);
		Paint paint = new Paint();
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(mBitmap, w / 2, w / 2, paint);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bitmap;
	}
	
	/**
	 * Draws the picture at (10, 10) over an outer blur halo (radius 5) made from a bitmap 10 px
	 * larger in each dimension. On any exception the input bitmap is returned unchanged.
	 */
	protected Bitmap addBitmapShadow(Bitmap bitmap) {
		Bitmap bitmap1 = null;
		try {
			Bitmap newBitmap = Bitmap.createBitmap(
					bitmap.getWidth() + 10, bitmap.getHeight() + 10,
					Bitmap.Config.RGB_565);
			BlurMaskFilter blurFilter = new BlurMaskFilter(5, BlurMaskFilter.Blur.OUTER);
			Paint shadowPaint = new Paint();
			shadowPaint.setMaskFilter(blurFilter);
			int[] offsetXY = new int[2];
			Bitmap shadowBitmap = newBitmap.extractAlpha(shadowPaint, offsetXY);
			// extractAlpha returns an immutable alpha-only bitmap. Copying it to a mutable
			// ARGB_8888 bitmap is what lets a Canvas draw the picture onto it.
			bitmap1 = shadowBitmap.copy(Bitmap.Config.ARGB_8888, true);
			Canvas c = new Canvas(bitmap1);
			c.drawBitmap(bitmap, 10, 10, null);
		} catch (Exception e) {
			bitmap1 = bitmap;
		}
		return bitmap1;
	}

	/**
	 * Created when the view is constructed, so messages run on that thread's Looper. Both loader
	 * and slideshow threads only post to it and never touch img directly.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (list.size() > 0) {
				img.setImageBitmap(list.get(currIndex));
			}

		}

	};

	/**
	 * Fetches the image with an HTTP POST. Returns null if the request or the decode throws.
	 */
	private Bitmap loadImageFromUrl(String imageUrl) {
		Bitmap bitmap = null;
		InputStream is = null;
		HttpClient httpclient = null;
		try {
			HttpPost httpRequest = new HttpPost(imageUrl);
			httpclient = new DefaultHttpClient();
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 0);
			 HttpConnectionParams.setSoTimeout(httpParams, 0);
			httpRequest.setParams(httpParams);
			HttpResponse response = httpclient.execute(httpRequest);
			HttpEntity entity = response.getEntity();
			// Buffering the whole body in memory lets getContent be read twice, once for bounds
			// and once for the pixels.
			BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
			is = bufHttpEntity.getContent();
			Options opt = new Options();
			opt.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, this pass only reads the image size into opt and
			// allocates no pixels.
			BitmapFactory.decodeStream(is, null, opt);
			is.close();
			is = null;
			Options options = new Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inJustDecodeBounds = false;
			is = bufHttpEntity.getContent();
			bitmap = BitmapFactory.decodeStream(is, null, options);
		} catch (Exception e) {
			// a failed download yields whatever was decoded so far
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (httpclient != null) {
				// Shutting down the connection manager frees this client's connections, because a
				// new client is built for each call.
				httpclient.getConnectionManager().shutdown();
			}
		}
		return bitmap;
	}

	/**
	 * Clips mBitmap to a 15 px corner radius and returns a new ARGB_8888 bitmap whose corners are
	 * transparent.
	 */
	private Bitmap getRoundCornerBitmap(Bitmap mBitmap) {
		// 创建一个bitmap对象
		Bitmap bgBitmap = Bitmap.createBitmap(mBitmap.getWidth(),
				mBitmap.getHeight(), Config.ARGB_8888);
		// Canvas背景BITMAP上画正角矩形
		Canvas mCanvas = new Canvas(bgBitmap);
		// 画笔
		Paint mPaint = new Paint();
		// 边角矩形
		Rect mRect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		RectF mRectF = new RectF(mRect);
		float roundPx = 15;
		mPaint.setAntiAlias(true);
		// 画边角矩形
		mPaint.setColor(Color.RED);
		// Only the alpha of this red rounded rectangle matters. It becomes the mask for the SRC_IN
		// draw below.
		mCanvas.drawRoundRect(mRectF, roundPx, roundPx, mPaint);
		// 让mPaint和底画重叠部分为bitmap
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// 画图片
		mCanvas.drawBitmap(mBitmap, mRect, mRect, mPaint);
		return bgBitmap;
	}
}

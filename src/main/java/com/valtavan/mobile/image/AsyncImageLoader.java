/*
 * Downloads an image over HTTP on a fixed pool of five worker threads, decodes it at a reduced
 * size chosen from the target object, and delivers the bitmap to a callback on the thread that
 * created the loader. loadDrawable queues the work, and loadImageFromUrl reads the response once
 * into memory. It decodes only the bounds first, then decodes again with a sample size derived
 * from the target's display width. The object passed in must match the type code, since each
 * LoadImage type casts it to a different class.
 */
package com.valtavan.mobile.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.AbsoluteLayout;

import com.valtavan.mobile.report.ImageReport;
import com.ixrotor.mobile.inputreport.report.NormalInputReport;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AsyncImageLoader {

	private ExecutorService executorService = Executors.newFixedThreadPool(5);

	/**
	 * A Handler made without a looper argument binds to the constructing thread's looper, so every
	 * callback runs on that thread.
	 */
	private final Handler handler = new Handler();

	public interface ImageCallback {
		public void imageLoaded(Bitmap bm);
	}

	public void loadDrawable(final String imageUrl, final Object obj,
			final byte type, final ImageCallback callback) {
		executorService.submit(new Runnable() {
			public void run() {
				try {
					final Bitmap bm = loadImageFromUrl(imageUrl, obj, type);
					handler.post(new Runnable() {
						public void run() {
							callback.imageLoaded(bm);
						}
					});
				} catch (Exception e) {
					// Rethrowing inside a submitted task stores the exception in the discarded
					// Future, so on failure the callback is simply never called.
					throw new RuntimeException(e);
				}
			}
		});
	}

	protected Bitmap loadImageFromUrl(String imageUrl, Object obj, byte type) {
		InputStream is = null;
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpPost httpRequest = new HttpPost(imageUrl);
			HttpParams httpParams = new BasicHttpParams();
			// A timeout of zero means no limit, so connect and read can block a worker thread
			// indefinitely.
			HttpConnectionParams.setConnectionTimeout(httpParams, 0);
			HttpConnectionParams.setSoTimeout(httpParams, 0);
			httpRequest.setParams(httpParams);
			HttpResponse response = httpclient.execute(httpRequest);
			HttpEntity entity = response.getEntity();
			// Buffering the whole entity in memory lets getContent be opened twice, once for the
			// bounds and once for the real decode.
			BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
			is = bufHttpEntity.getContent();

			// 先解析图片获取其宽高,但此时不分配内存
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, the call returns no bitmap and only fills outWidth and
			// outHeight.
			BitmapFactory.decodeStream(is, null, opt);
			is.close();
			is = null;

			BitmapFactory.Options options;
			options = new BitmapFactory.Options();
			// RGB_565 stores two bytes per pixel and no alpha, half the memory of ARGB_8888.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;

			// 再解析图片,分配内存并压缩
			options.inJustDecodeBounds = false;
			// Scratch buffer the decoder uses while reading the stream.
			options.inTempStorage = new byte[100 * 1024]; // 100Kb
			int scale = 1;
			switch (type) {
			case LoadImage.TYPE_CELL_IMAGE:
				ImageReport iv = (ImageReport) obj;
				// 按原始大小显示时不压缩，其余按显示宽度压缩
				if (iv.getAdjust() == 48) {
					scale = 1;
				} else {
					// Integer division: an 800-pixel-wide source shown 200 wide gives scale 4, and
					// a 500-wide one gives 2.
					scale = opt.outWidth / iv.getW();
				}
				break;
			case LoadImage.TYPE_CELL_TEXT:
				break;
			case LoadImage.TYPE_REPORT_BACKGROUND:
				AbsoluteLayout abs = (AbsoluteLayout) obj;
				scale = opt.outWidth / abs.getLayoutParams().width;
				break;
			case LoadImage.TYPE_CELL_INPUT:
				NormalInputReport nir = (NormalInputReport) obj;
				// 按原始大小显示时不压缩，其余按显示宽度压缩
				if (nir.getaT() == 48) {
					scale = 1;
				} else {
					scale = opt.outWidth / nir.getW();
				}
				break;
			}
			// The decoder treats values below 1 as 1 and rounds others down to a power of two, so
			// a scale of 3 decodes at half size. TYPE_CELL_TEXT keeps scale 1.
			options.inSampleSize = scale;
			is = bufHttpEntity.getContent();
			// Returns null if the data cannot be decoded, and the callback then receives null.
			return BitmapFactory.decodeStream(is, null, options);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			// 关闭输入流
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Releases the client's connections whether the decode succeeded or threw.
			httpclient.getConnectionManager().shutdown();
		}
	}
}

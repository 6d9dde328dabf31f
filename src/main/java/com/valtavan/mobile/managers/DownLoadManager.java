package com.valtavan.mobile.managers;

import android.app.ProgressDialog;
import android.os.Environment;

import com.valtavan.mobile.util.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the installation file to the SD card as Config.UPDATE_SAVENAME.
 */
public class DownLoadManager {

	/**
	 * Returns the file, or null when the SD card can't be written or nothing came. pd, when
	 * given, shows the bytes read against the length the server announces.
	 */
	public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(5000);
		if (pd != null) {
			pd.setMax(conn.getContentLength());
		}
		File file = new File(Environment.getExternalStorageDirectory(), Config.UPDATE_SAVENAME);
		InputStream is = conn.getInputStream();
		FileOutputStream fos = null;
		int total = 0;
		try {
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				if (pd != null) {
					pd.setProgress(total);
				}
			}
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} finally {
				try {
					is.close();
				} finally {
					conn.disconnect();
				}
			}
		}
		return total > 0 ? file : null;
	}
}

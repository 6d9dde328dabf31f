/*
 * Each start runs one background download of the update URL. It hands the file to
 * ReportUpdateHandler to install, or sends it a DOWN_ERROR message with the reason, then stops the
 * service.
 */
package com.valtavan.mobile.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valtavan.mobile.handlers.ReportUpdateHandler;
import com.valtavan.mobile.managers.DownLoadManager;

import java.io.File;

/**
 * Downloads Config.UPDATE_URL as Config.UPDATE_SAVENAME and hands it to the installer.
 */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final ReportUpdateHandler handler = new ReportUpdateHandler(this);
		// The URL is read once, when the start arrives.
		final String url = Config.UPDATE_URL;
		new Thread() {
			@Override
			public void run() {
				try {
					File file = DownLoadManager.getFileFromServer(url, null);
					if (file != null) {
						// A null file means no writable SD card or an empty download.
						handler.installApk(file);
					} else {
						handler.obtainMessage(ReportUpdateHandler.DOWN_ERROR, "下载得到的安装文件为空").sendToTarget();
					}
				} catch (Exception e) {
					handler.obtainMessage(ReportUpdateHandler.DOWN_ERROR, "下载安装文件失败," + e.getMessage()).sendToTarget();
				}
				// Runs after success and after failure alike.
				stopSelf();
			}
		}.start();
		// If the process is killed, the service is not restarted and the download is not retried.
		return START_NOT_STICKY;
	}
}

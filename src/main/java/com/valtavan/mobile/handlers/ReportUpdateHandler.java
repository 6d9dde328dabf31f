/*
 * Runs on the looper of the thread that constructed it and reacts to two message codes: an
 * update-check result given as a JSON string, or an error text shown as a long toast. For an
 * update result it compares the installed version name with the server's and, when the server is
 * newer, shows a dialog whose confirm button starts downLoadApk. downLoadApk shows a horizontal
 * progress dialog and fetches the file on a new thread through DownLoadManager. It then checks the
 * archive's package name and signatures against the installed app and opens the system installer;
 * every failure path posts a DOWN_ERROR message back to this same handler.
 */
package com.valtavan.mobile.handlers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.valtavan.mobile.managers.DownLoadManager;
import com.valtavan.mobile.util.Config;
import com.valtavan.mobile.util.GeeznLog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;

/**
 * 处理各种消息,包括:即时获取版本信息,提示更新,下载应用,安装应用,错误处理
 */
public class ReportUpdateHandler extends Handler {

	/**
	 * Message code whose obj is the server's version JSON, which must hold the string keys
	 * versionName and downloadUrl.
	 */
	public static final int UPDATE_VALIDATE = 1;
	/**
	 * Message code whose obj is a text shown to the user as a long toast; the download thread
	 * sends these back here.
	 */
	public static final int DOWN_ERROR = 2;
	private Context ctx;

	public ReportUpdateHandler(Context ctx) {
		this.ctx = ctx;
	}

	public void handleMessage(Message msg) {
		int what = msg.what;
		Object content = msg.obj;
		if (what == UPDATE_VALIDATE) {
			// A missing key or malformed JSON throws, lands in the catch below and is only logged,
			// so the user sees nothing.
			String versionResult = content.toString();
			GeeznLog.log(GeeznLog.INFO, "版本获取数据:" + versionResult);
			try {
				JSONObject versionJson = new JSONObject(versionResult); // 从服务器获取的版本信息
				String versionName = versionJson.getString("versionName");
				final String versionUrl = versionJson.getString("downloadUrl");
				PackageManager pm = ctx.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
				// Only a negative comparison result prompts; an equal or older server version is
				// ignored without any message.
				if (Config.compareVersion(pi.versionName, versionName) < 0) {
					// 服务器版本号大于本地版本号时提示升级
					Dialog dialog = new AlertDialog.Builder(ctx).setTitle(
							"升级提示").setMessage(
							"您当前的版本是 " + pi.versionName + "，发现新版本 "
									+ versionName + "，是否下载新版本?")
							.setPositiveButton("现在升级",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// versionUrl is final so that this anonymous listener
											// can capture it.
											downLoadApk(versionUrl);
											dialog.dismiss();
										}
									}).setNegativeButton("下次再说",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();
										}
									}).create();// 创建
					// Taps outside the dialog do not dismiss it, so the user must choose one of
					// the two buttons or use the back key.
					dialog.setCanceledOnTouchOutside(false);
					// 显示对话框
					dialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
			}

		} else if (what == DOWN_ERROR) {
			String errorMsg = content.toString();
			Toast.makeText(ctx, errorMsg, Toast.LENGTH_LONG).show();
		}
	}

	private void downLoadApk(final String url) {
		final ProgressDialog pd; // 进度条对话框
		pd = new ProgressDialog(ctx);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); // 设置进度条的形式为水平
		pd.setMessage("正在下载更新");
		pd.show();
		final String downloadurl = url;
		// The download runs off the handler's thread; results reach the user only through
		// sendMessage back to this handler or through the installer intent.
		new Thread() {
			@Override
			public void run() {
				try {
					File file = DownLoadManager.getFileFromServer(downloadurl,
							pd);
					// Three outcomes: a file that passes the signature check is installed after a
					// three-second pause, a file that fails it reports a signature error, and a
					// null file reports an empty download.
					if (null != file && isSignedAsInstalledPackage(file)) {
						sleep(3000);
						installApk(file);
					} else if (null != file) {
						Message msg = new Message();
						msg.what = DOWN_ERROR;
						msg.obj = "下载得到的安装文件签名校验失败";
						ReportUpdateHandler.this.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = DOWN_ERROR;
						msg.obj = "下载得到的安装文件为空";
						ReportUpdateHandler.this.sendMessage(msg);
					}
					// The progress dialog is dismissed on every outcome, including after the
					// installer has been launched.
					pd.dismiss(); // 结束掉进度条对话框
				} catch (Exception e) {
					// Any exception from the download, the check or installApk ends here, and its
					// message is appended to the error text.
					Message msg = new Message();
					msg.what = DOWN_ERROR;
					msg.obj = "下载安装文件失败," + e.getMessage();
					ReportUpdateHandler.this.sendMessage(msg);
					pd.dismiss(); // 结束掉进度条对话框
					e.printStackTrace();
					GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
				}
			}
		}.start();
	}

	// 校验安装文件与当前应用的包名及签名一致
	private boolean isSignedAsInstalledPackage(File file) {
		// Both checks must pass: the archive's package name equals this app's, and its set of
		// signing certificates equals the installed set. Comparing as HashSets ignores order and
		// duplicates, so installed [A, B] matches archive [B, A], but archive [A] alone against
		// installed [A, B] fails.
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// An archive that cannot be parsed yields null from getPackageArchiveInfo, and an
			// archive with no signatures is rejected here before any comparison.
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !ctx.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_SIGNATURES);
			return installed.signatures != null
					&& new HashSet<Signature>(Arrays.asList(installed.signatures))
							.equals(new HashSet<Signature>(Arrays
									.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			// Thrown when the installed package cannot be found by name; treated as a failed
			// check.
			return false;
		}
	}

	// 安装apk
	public void installApk(File file) {
		// The package-archive MIME type routes the file to the system installer.
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // UpdateService installs from a service
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		ctx.startActivity(intent);
	}
}

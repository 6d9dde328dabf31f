/*
 * Handles uncaught exceptions for the whole process by writing each stack trace to a UTF-8 text
 * file on external storage, named with a timestamp. init must run once: it saves the default
 * handler that was in place before and installs this one. uncaughtException passes the crash to
 * that saved handler only when no file was written; in every other case it kills the process.
 */
package com.valtavan.tab;

import android.os.Environment;

import com.valtavan.mobile.util.GeeznLog;
import com.ixrotor.mobile.service.ReportProperty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录错误日志.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * The handler that was in place before init. It is null until init runs, or if no default
     * handler had been set.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public void init() {
        // 获取系统默认的UncaughtException处理器
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // When no file was written and no saved handler exists, the process is still killed by the
        // else branch.
        if (!handleException(ex) && mDefaultHandler != null) {
            // 如果用户没有处理则让系统默认的异常处理器来处理
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            //如果自己处理了异常，则不会弹出错误对话框，则需要手动退出app
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }

    /**
     * Returns true for a null throwable or once the trace has been written. Returns false when
     * storage is unavailable or the file stream fails to open.
     */
    private boolean handleException(Throwable ex) {
    	if (ex == null)
            return true;
    	if (!ReportProperty.getInstance().canAccessSDCard())
    			return false;
    	
        final String txtdata = Environment.getExternalStorageDirectory() + "/gezOffLine/offLine/rqcrash/";
		File file = new File(txtdata);
		if (!file.exists()) {// 如果文件夹不存在，则创建新的文件夹
			file.mkdirs();
		}
		// The millisecond timestamp in the name gives each crash its own file, for example
		// crash1700000000000.txt.
		file = new File(file,"crash" + System.currentTimeMillis() +".txt");
		if (file == null || !file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				GeeznLog.log(GeeznLog.ERROR, android.util.Log.getStackTraceString(e));
			}
		}
		
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
			ex.printStackTrace(pw);
			
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally{
			try {
				pw.flush(); 
				pw.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        return true;
    }

   
}

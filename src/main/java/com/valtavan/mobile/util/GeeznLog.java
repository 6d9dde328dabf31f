/*
 * A static logger. Every message at levels 0 to 3 goes to logcat under one fixed tag, at the
 * matching priority. A message also goes to a log file on external storage when its level is at or
 * above a threshold. setLogLevel changes that threshold by name, and the levels are ordered DEBUG
 * 0 up to ERROR 3.
 */
package com.valtavan.mobile.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GeeznLog {

	public static int DEBUG = 0;
	public static int INFO = 1;
	public static int WARNING = 2;
	public static int ERROR = 3;
	
	/**
	 * Starts at ERROR, so only errors reach the file until setLogLevel lowers the threshold.
	 */
	private static int logLevel = ERROR;
	
	/**
	 * A null, empty or unknown name leaves the current threshold unchanged.
	 */
	public static void setLogLevel(String level){
		
		if(level == null || "".equals(level))
			return;
		
		if("DEBUG".equals(level)){
			logLevel = DEBUG;
		}else if("INFO".equals(level)){
			logLevel = INFO;
		}else if("WARNING".equals(level)){
			logLevel = WARNING;
		}else if("ERROR".equals(level)){
			logLevel = ERROR;
		}

	}
	
	public static void log(int level, String msg){
		
		if(level == DEBUG){
			Log.d("geezn系统日志", msg);
		}else if(level == INFO){
			Log.i("geezn系统日志", msg);
		}else if(level == WARNING){
			Log.w("geezn系统日志", msg);
		}else if(level == ERROR){
			Log.e("geezn系统日志", msg);
		}
		
		// For example, with the threshold at WARNING (2), INFO (1) goes only to logcat, while
		// WARNING and ERROR are also appended to the file.
		if(level >= logLevel){
			try {
				log2File(level, msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	private static void log2File(int level, String msg) throws Exception{

		File logFile = null;
		
		// When external storage is not mounted, logFile stays null and nothing is written.
		if (Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() )){  
			logFile = new File(Environment.getExternalStorageDirectory(), "geezn.log");
		}
		
		if(logFile != null){
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date();  
			
			// The default label covers ERROR and also any level the branches below don't match.
			String s = "ERROR";
			if(level == DEBUG){
				s = "DEBUG";
			}else if(level == INFO){
				s = "INFO";
			}else if(level == WARNING){
				s = "WARNING";
			}
			
			String loginfo = df.format(date) + " [" + s + "] : " + msg;
			// The append flag is true, so the file grows across calls instead of being replaced.
			FileWriter fw = new FileWriter(logFile, true);
			PrintWriter pw = new PrintWriter(fw);
			pw.println(loginfo);
			pw.flush();
			pw.close();
			fw.close();
		}
	
	}
}

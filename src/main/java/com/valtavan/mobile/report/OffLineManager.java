/*
 * Keeps report data for offline and built-in demo viewing, all through static methods with no
 * instance state. Each server URL maps to its own folder on external storage through
 * offLine_calcTxtDir, and nearly every reader, writer and file lookup builds its paths from that
 * folder. Demo mode instead looks up bundled assets through a lazily built name-to-asset-path map.
 * Other methods download chart files and images into the same folder, build HTML pages that load
 * them, and keep Base64-encoded records of entered input values.
 */
package com.valtavan.mobile.report;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.valtavan.mobile.util.GeeznLog;
import com.ixrotor.mobile.service.ReportProperty;
import com.ixrotor.mobile.util.Base64Util;
import com.ixrotor.mobile.util.FileOperator;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
import org.json.JSONObject;

/**
 * 处理离线相关处理
 */
public class OffLineManager {
	/**
	 * Action codes for innerDemo_getTxtFileName. Only VIEW_REPORT, TURN_PAGE and QUERY_REPORT pick
	 * an asset name there; the other codes fall to the default branch and give null.
	 */
	public final static byte VIEW_REPORT = 0;//查看报表
	public final static byte TURN_PAGE = 1;//报表翻页
	public final static byte QUERY_REPORT = 2;//查询
	public final static byte OFFLINE_VIEW_REPORT = 3;//离线查看报表
	public final static byte OFFLINE_TURN_PAGE = 4;//离线报表翻页
	public final static byte OFFLINE_QUERY_REPORT = 5;//离线查询
	public final static byte OFFLINE_VIEW_DIR=6;//查看目录

	/**
	 * 判断对应的离线服务器目录是否存在
	 * @param host 离线服务器
	 * @return true：离线服务器的目录存在；false：离线服务器的目录不存在此目录，需要重新更新离线目录
	 * */
	public static boolean offLine_hasDir(String host){
		// The folder counts as present only when its directory listing file mobiledir.txt exists,
		// not merely when the directory exists.
		String parentDir = offLine_calcTxtDir(host);
		String txtPath = parentDir + "mobiledir.txt";
		File tmp = new File(txtPath);
		if(tmp!=null && tmp.exists()){
			return true;
		}
		return false;
	}

	/**
	 * 判断报表的数据是否存在
	 * @return 始终返回false
	 * */
	public static boolean offLine_hasReportInfo(){
		return false;
	}

	/**
	 * 判断报表中查询条件数组的查询结果是否存在
	 * @param host 离线服务器
	 * @param reportId 报表id
	 * @param condition 查询条件数组(json字符串)
	 * */
	public static boolean offLine_hasQueryResult(String host,String reportId,String condition){
		String parentDir = offLine_calcTxtDir(host);
		String txtPath = parentDir + reportId + "_1.txt";
		if(condition!=null){
			// A query result is keyed by the hash of the condition JSON text, so report "R1" with
			// condition c is looked up as "R1_" + c.hashCode() + "_1.txt". Without a condition the
			// plain first page "R1_1.txt" is checked.
			txtPath = parentDir + reportId+"_"+condition.hashCode()+ "_1.txt";
		}
		File tmp = new File(txtPath);
		if(tmp!=null && tmp.exists()){
			return true;
		}
		return false;
	}
	public static boolean offLine_hasQuery(String host,String reportId){
		String parent = offLine_calcTxtDir(host);
		String txt = parent +reportId + "_query.txt";
		File f = new File(txt);
		if(f!=null && f.exists()){
			return true;
		}
		return false;
	}
	/**
	 * 计算本地有多少页
	 * */
	public static int offLine_calcPageCount(String host,String reportId){
		// Starts at 1, so a report with no page files still reports one page.
		int count = 1;
		String parentDir = offLine_calcTxtDir(host);
		String prefix = reportId+"_";
		File parentFile = new File(parentDir);
		String[] allFiles = parentFile.list();
		for(int i=0;allFiles!=null && i<allFiles.length;i++){
			String t = allFiles[i];
			if(t.startsWith(prefix)){
				try{
					// Takes the text between the prefix and the four-character ".txt" suffix as a
					// page number. For "R1_3.txt" that is "3". Names such as "R1_query.txt" or
					// hash-keyed "R1_123_1.txt" fail to parse and are skipped by the catch.
					if(Integer.parseInt(t.substring(prefix.length(),t.length()-4))>count)
						count = Integer.parseInt(t.substring(prefix.length(),t.length()-4));
				}catch(Exception e){
					// do nothing
				}
			}
		}
		return count;
	}
	/**
	 * Deletes depth-first. Each mobiledir.txt is kept, so a directory holding one stays non-empty,
	 * its own delete fails, and false is returned.
	 */
	public static boolean offLine_deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i=0; i<children.length; i++) {
				if("mobiledir.txt".equals(children[i]))
					continue;
				offLine_deleteDir(new File(dir, children[i]));
			}
		}
		return dir.delete();
	}
	/**
	 * 判断离线目录下是否存在指定文件
	 * @param host 离线服务器
	 * @param fileName 要判断的文件名
	 * */
	public static boolean offLine_hasFile(String host,String fileName){
		boolean rlt = false;
		// 1.获取相应的离线目录位置
		String parent = offLine_calcTxtDir(host);
		// 2.判断目录下对应的文件是否存在
		String path = parent + fileName;
		File f = new File(path);
		if(f!=null && f.exists()){
			rlt = true;
		}
		return rlt;
	}
	/**
	 * 从离线目录读取txt文件
	 * @param host 离线服务器
	 * @param fileName 要读取的文件名
	 * */
	public static String offLine_readTxtFromSDCard(String host,String fileName){
		if(fileName!=null){
			// Resolves the name inside the server's folder; a missing file or a null name returns
			// null rather than an empty string.
			String path = offLine_calcTxtDir(host)+fileName;
			File file = new File(path);
			if(file.exists()){
				StringBuffer sb = new StringBuffer();
				InputStreamReader isr = null;
				BufferedReader bufferedReader = null;
				try {
					isr = new InputStreamReader(new FileInputStream(new File(path)), "UTF-8");
					bufferedReader = new BufferedReader(isr);
					String lineTxt = null;
					// Lines are joined without separators, which is enough for single-document
					// JSON files. On a read error the text read so far is still returned.
					while ((lineTxt = bufferedReader.readLine()) != null) {
						sb.append(lineTxt);
					}
				} catch (IOException e) {
					e.printStackTrace();
					GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
				}finally{
					try {
						if(isr!=null)
							isr.close();
						if(bufferedReader!=null)
							bufferedReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return sb.toString();
			}
		}
		return null;
	}
	/**
	 * 读取离线的图片
	 * @param imageUrl 服务器地址+图片路径
	 * @param host 离线服务器
	 * */
	public static Bitmap offLine_readImage(String imageUrl,String host){
		// Gives null unless the server folder lists an entry whose name appears anywhere in the
		// URL. The decoded file is always the URL's last path segment, not the matched entry.
		Bitmap bm = null;
		String imageName = offLine_processImageUrl(imageUrl);
		String parentDir = offLine_calcTxtDir(host);
		File parentFile = new File(parentDir);
		String[] children = parentFile.list();
		for(int i=0;children!=null && i<children.length;i++){
			if(imageUrl.indexOf(children[i])!=-1){
				bm = BitmapFactory.decodeFile(parentDir+imageName);
				break;
			}
		}
		return bm;
	}
	/**
	 * 下载图片
	 * */
	public static Bitmap offLine_loadImageFromUrl(String imageUrl){
		Bitmap bitmap = null;
		InputStream is = null; 
		HttpClient httpclient = new DefaultHttpClient();
		try {
			// Fetches with POST. The whole entity is buffered in memory before decoding.
			HttpPost httpRequest = new HttpPost(imageUrl);
			HttpParams httpParams = new BasicHttpParams();
			// A value of zero means no timeout, so the call can wait indefinitely on a slow
			// server.
			HttpConnectionParams.setConnectionTimeout(httpParams, 0);
			HttpConnectionParams.setSoTimeout(httpParams, 0);
			httpRequest.setParams(httpParams);

			HttpResponse response = httpclient.execute(httpRequest);
			HttpEntity entity = response.getEntity();
			BufferedHttpEntity  bufHttpEntity = new BufferedHttpEntity(entity);
			is = bufHttpEntity.getContent();
			bitmap = BitmapFactory.decodeStream(is,null,null);
		} catch (Exception e){ 
			e.printStackTrace();
			// Every failure, including a bad URL or a network error, is rethrown unchecked, so
			// callers must catch RuntimeException.
			throw new RuntimeException(e);
		}finally{
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Each call creates its own client and shuts its connection manager down here, so
			// nothing is reused between downloads.
			httpclient.getConnectionManager().shutdown();
		}
		return bitmap;
	}
	/**
	 * 保存图片
	 * @param bm 要保存的图片
	 * @param imageUrl 服务器地址+图片路径
	 * @param host 离线服务器
	 * */
	public static boolean offLine_saveImage(Bitmap bm,String imageUrl,String host){
		boolean rlt = false;
		String  imageName = offLine_processImageUrl(imageUrl);
		if(imageName == null){
			rlt = false;
		}else{
			String path="";
			// A null or empty host stores the image in the shared offline root instead of a
			// per-server folder.
			if(!"".equals(host) && host!=null){
				path = offLine_calcTxtDir(host);
			}else{
				path = Environment.getExternalStorageDirectory()+"/gezOffLine/offLine/";
			}
			File imageFile = new File(path +imageName );
			if(imageFile==null || !imageFile.exists()){
				try {
					imageFile.getParentFile().mkdirs();
					imageFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
				}
			}
			BufferedOutputStream bos = null;
			try {
				bos = new BufferedOutputStream(new FileOutputStream( imageFile ));
				// 将Bitmap压缩成PNG编码存储
				bm.compress( Bitmap.CompressFormat.PNG, 80, bos );
			} catch (Exception e) {
				rlt = false;
			}finally{
				try {
					if(bos!=null){
						bos.flush();
						bos.close();
					}
				} catch (IOException e) {
				}
			}
		}
		return rlt;
	}
	/**
	 * 从路径中获得图片的名称
	 * @param url 服务器地址+图片路径
	 * */
	private static String offLine_processImageUrl(String url){
		String rlt = null;
		if(url!=null && !"".equals(url)){
			try{
				rlt = url.substring(url.lastIndexOf("/")+1);
			}catch(Exception e){//do nothing
			}
			url = rlt;
		}
		// Null or empty input is returned unchanged.
		return url;
	}
	/**
	 * 将txt写入SDCard
	 * @param json 要写入文件的数据(json字符串)
	 * @param name 文件名
	 * @param host 服务器
	 * */
	public static boolean offLine_writeTxt2SDCard(String json,String name,String host){
		boolean rlt = false;
		// Nothing is written, and false is returned, when the shared ReportProperty reports no
		// storage access.
		if(ReportProperty.getInstance().canAccessSDCard()){
			String txtPath = offLine_calcTxtDir(host);
			if(txtPath!=null){
				File parentDir = new File(txtPath);
				if(!parentDir.exists()){
					parentDir.mkdirs();
				}
				File file = new File(parentDir,name);
				if(file==null || !file.exists()){
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
						GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
					}
				}
				BufferedWriter writer = null;
				try {
					// FileOutputStream without append truncates, so each call replaces the whole
					// file.
					writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file),"UTF-8"));
					writer.write(json);
					// Set before flush and close, so a failure while closing still leaves true.
					rlt = true;
				}catch(IOException e){
					e.printStackTrace();
				} finally {
					try {
						if(writer!=null){
							writer.flush();
							writer.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return rlt;
	}
	/**
	 * 获取离线服务器相应的离线目录
	 * @param host 离线服务器
	 * */
	public static String offLine_calcTxtDir(String host){
		String destination = null;
		if(host!=null && host.startsWith("http://")){
			destination = host.substring(host.indexOf("http://")+7).replaceAll(":", "_").replaceAll("/", "_");
			destination = Environment.getExternalStorageDirectory()+"/gezOffLine/offLine/"+destination+"/";
		}
		return destination;
	}
	/**
	 * 获取文件名前缀
	 * @param reportId 报表id
	 * @param action 离线动作
	 * @param page 报表的当前页
	 * */
	public static String innerDemo_getTxtFileName(Context context,String reportId,byte action,int page){
		String txtName = null;
		// Ids already naming an asset under jsonDatas/ are returned as given, whatever the action.
		if(reportId.startsWith("jsonDatas/")){
			txtName = reportId;
		}else{
			// The map is built on first use and rebuilt while empty, for example after an earlier
			// listing failed.
			if(innerDemos == null){
				initInnerDemos(context);
			}else if(innerDemos.size() ==0){
				initInnerDemos(context);
			}
			// A leading slash is dropped so ids such as "/reportmis/mis2/x" match keys from the
			// mis2 listing.
			if(reportId.startsWith("/")){
				reportId = reportId.substring(1);
			}
			Set<String> keys = innerDemos.keySet();
			switch (action) {
			// Tries the query panel first, then the whole report, then page one. For id "R" the
			// order is "R_query.txt", "R.txt", "R_1.txt".
			case VIEW_REPORT:
				String queryPanel = reportId+"_query.txt";
				String reportName = reportId+".txt";
				String pageName = reportId+"_1.txt";
				if(keys.contains(queryPanel)){
					txtName = innerDemos.get(queryPanel);
				}else if(keys.contains(reportName)){
					txtName = innerDemos.get(reportName);
				}else if(keys.contains(pageName)){
					txtName = innerDemos.get(pageName);
				}else{
					txtName = null;
				}
				break;
			case TURN_PAGE:
				// Demo pages use a hyphen, unlike the underscore in the offline files. Page 2 of
				// "R" is "R-2.txt", and page 1 falls back to "R.txt" when "R-1.txt" is absent.
				String needName = reportId +"-"+page+".txt";
				if(keys.contains(needName)){
					txtName = innerDemos.get(needName);
				}else if(page == 1){
					needName = reportId+".txt";
					if(keys.contains(needName)){
						txtName = innerDemos.get(needName);
					}
				}
				break;
			case QUERY_REPORT:
				String queryResultName = reportId + "-res.txt";
				if(keys.contains(queryResultName)){
					txtName = innerDemos.get(queryResultName);
				}
				break;
			default:
				break;
			}
		}
		return txtName;
	}
	// 根据demo里面是否有对应的txt文件
	private static Map<String,String> innerDemos = null;
	/**
	 * 初始化内置demo map
	 * */
	private static void initInnerDemos(Context context){
		try {
			// The map is replaced before listing, so an exception part way through leaves only the
			// entries added so far.
			innerDemos = new HashMap<String, String>();
			String[] all = context.getAssets().list("jsonDatas");
			for(int i=0;i<all.length;i++){
				innerDemos.put(all[i].trim(), "jsonDatas/"+all[i].trim());
			}
			String[] all1 = context.getAssets().list("jsonDatas/reportmis/mis2");
			for(int i=0;i<all1.length;i++){
				// Files from the nested mis2 folder are keyed with their relative path, so they do
				// not collide with top-level names.
				innerDemos.put("reportmis/mis2/"+all1[i].trim(), "jsonDatas/reportmis/mis2/"+all1[i].trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
		}
	}
	/**
	 * 获取报表的名称和报表类型
	 * @param reportId 报表id
	 * @param host 报表服务地址
	 * @param action 报表执行的命令
	 * @param page 报表的当前页
	 * @return {"reportName":"xxx","reportType":"xxx"};
	 * */
	public static String getReportInfo(Context context,String reportId,String host,byte action,int page){
		String rlt = "";
		try {
			String dirInfo = null;
			// Reads the directory listing from assets in demo mode or from the server folder in
			// offline mode. In any other net state dirInfo stays null, parsing fails, the
			// exception is caught and "" is returned.
			int net = ReportProperty.getInstance().getNetState();
			if(net == ReportProperty.NET_INNER_DEMO){
				dirInfo = FileOperator.readFile(context, "jsonDatas/mobiledir.txt");
			}else if(net == ReportProperty.NET_OFFLINE){
				//offline
				dirInfo = offLine_readTxtFromSDCard(host,"mobiledir.txt");
			}
			JSONObject json = new JSONObject(dirInfo);
			JSONArray reports = json.getJSONArray("reports");
			int num = reports.length();
			
			// Stops at the first top-level entry whose subtree contains the id. If none does, rlt
			// keeps the last null from loopReport, so an unmatched id gives null while an empty
			// list gives "".
			for(int i=0;i<num;i++){
				JSONObject report = reports.getJSONObject(i);
				rlt = loopReport(report,reportId);
				if(rlt!=null)
					return rlt;
			}
		} catch (Exception e) {
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
		}
		return rlt;
	}
	/**
	 * 根据报表id找到报表名称、报表类型
	 * @param parent 一个目录json
	 * @param reportId 报表id
	 * */
	private static String loopReport(JSONObject parent,String reportId){
		try {
			// The top node is compared by resid only when it is a leaf.
			if(!parent.has("children")){
				// 叶子节点
				if(parent.getString("resid").equals(reportId)){
					return "{\"reportName\":\""+parent.getString("resname")+"\",\"reportType\":\""+parent.getString("restype")+"\"}";
				}
			}else{
				int pCount = parent.getJSONArray("children").length();
				for(int p=0;p<pCount;p++){
					JSONObject everyChild = parent.getJSONArray("children").getJSONObject(p);
					if(!everyChild.has("children")){
						// 叶子节点
						if(everyChild.getString("resid").equals(reportId)){
							return "{\"reportName\":\""+everyChild.getString("resname")+"\",\"reportType\":\""+everyChild.getString("restype")+"\"}";
						}
					}else{
						// 分支节点，继续循环
						if(everyChild.getString("resid").equals(reportId)){
							return "{\"reportName\":\""+everyChild.getString("resname")+"\",\"reportType\":\""+everyChild.getString("restype")+"\"}";
						}
						// Depth-first search; the first match in child order wins.
						String s = loopReport(everyChild,reportId);
						if(s != null){
							return s;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
		}
		return null;
	}
	/**
	 * 下载Flash Chart的swf文件和js文件
	 * @param context activity对象
	 * @param host 报表服务地址
	 * @param swf Flash Chart的swf文件名
	 * */
	public static void offLine_downloadFcData(Context context,String host,String swf){
		//1.下载图表 xxx.swf
		try {
			// The swf is fetched first. If it throws, the catch below swallows the exception and
			// the script copy is skipped.
			offLine_downloadSwf(host, swf);
			//2.下载js-------FusionCharts.js
			offLine_downloadJs(context,host);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 下载Flash Chart的swf文件
	 * @param host http服务地址(web服务器)
	 * @param swf Flash Chart的swf文件名
	 * */
	private static void offLine_downloadSwf(String host, String swf) throws Exception {
		// The chart is fetched from the server's /mis2/Charts/ path and cached under the same name
		// in the server folder.
		String swfUrl = host+"/mis2/Charts/"+swf;
		String offlineDir = offLine_calcTxtDir(host);
		String swfPath = offlineDir+swf;
		File swfFile = new File(swfPath);
		// Rejects names that resolve outside the server folder, such as "../x.swf". The check is
		// skipped when the host has no folder.
		if(offlineDir!=null && !offLine_isInDir(offlineDir, swfFile)){
			throw new IOException("Invalid chart file name: "+swf);
		}
		// An existing file is reused without contacting the server.
		if(swfFile ==null ||!swfFile.exists()){
			FileOutputStream fos = new FileOutputStream(swfPath);
			//从服务端下载swf文件
			byte [] temp = new byte[1024];
			HttpPost httpRequest = new HttpPost(swfUrl);
			HttpClient httpclient = new DefaultHttpClient();
			InputStream is = null;
			try {
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 0);
				HttpConnectionParams.setSoTimeout(httpParams, 0);
				httpRequest.setParams(httpParams);

				HttpResponse response = httpclient.execute(httpRequest);
				HttpEntity entity = response.getEntity();
				BufferedHttpEntity  bufHttpEntity = new BufferedHttpEntity(entity);
				is = bufHttpEntity.getContent();
				for(;;){
					int t = is.read(temp);
					if(t==-1)
						break;
					fos.write(temp,0,t);
				}
				fos.flush();
			} catch (Exception e) {
				// 下载不完整的文件不保留，下次离线下载时重新下载
				swfFile.delete();
				throw e;
			} finally {
				fos.close();
				if(is!=null)
					is.close();
				httpclient.getConnectionManager().shutdown();
			}
		}
	}
	/**
	 * 判断文件是否位于指定目录之内
	 * @param dir 目录
	 * @param file 文件
	 * */
	private static boolean offLine_isInDir(String dir, File file) throws IOException {
		String base = new File(dir).getCanonicalPath();
		String target = file.getCanonicalPath();
		// The separator is appended so a sibling such as "/a/b2" is not counted as inside "/a/b".
		// The directory itself does not count either.
		return target.startsWith(base + File.separator);
	}
	/**
	 * 下载Flash Chart的FusionCharts.js文件
	 * @param context activity对象
	 * @param host http服务地址
	 * */
	private static void offLine_downloadJs(Context context,String host) throws Exception{
		String offlineDir = offLine_calcTxtDir(host);
		String jsPath = offlineDir+"FusionCharts.js";
		File jsFile = new File(jsPath);
		// Copies the bundled script into the server folder only once, so offline chart pages can
		// load it next to the swf.
		if(jsFile ==null ||!jsFile.exists()){
			InputStream jsStream = context.getAssets().open("flash/FusionCharts.js");
			OutputStream jsOut = new FileOutputStream(jsFile);
			byte [] temp = new byte[1024];
			try {
				for(;;){
					int t = jsStream.read(temp);
					if(t==-1){
						break;
					}
					jsOut.write(temp, 0, t);
				}
				jsOut.flush();
			} finally {
				jsStream.close();
				jsOut.close();
			}
		}
		//结束写文件
	}
	/**
	 * 在线获取Flash Chart的html代码
	 * @param context activity对象
	 * @param info 图表数据信息json
	 * */
	public static String flashChartHtml(Context context,JSONObject info){//jsFileName;jsClassName;config数组;data数组
		StringBuffer sb=new StringBuffer();
		sb.append("<html>");
		sb.append("<head>");
		sb.append("<meta charset=\"UTF-8\">");
		sb.append("<script type=\"text/javascript\" src=\"file:///android_asset/js/chartCommon.js\"></script>");
		String jsFileName=info.optString("jsFileName");
		// Several scripts can be named, separated by ";". Each one is loaded from the app's js
		// assets after chartCommon.js.
		String jsFiles[]=jsFileName.split(";");
		for(int i=0;i<jsFiles.length;i++){
			sb.append("<script type=\"text/javascript\" src=\"file:///android_asset/js/"+jsFiles[i]+"\"></script>");
		}
		sb.append("<script type=\"text/javascript\">\n");
		sb.append("window.onload = function(){\n");
		sb.append("demoShowOneChart('containerDiv');\n");
		sb.append("}\n");
		sb.append("function demoShowOneChart(divName){\n");
		sb.append("var geeznChartObject = new "+info.optString("jsClassName")+"();\n");
		// config and data are inserted as raw JavaScript literals, so they must already be valid
		// JSON text. optString gives "" for missing keys.
		sb.append("geeznChartObject.setConfig("+info.optString("config")+");\n");
		sb.append("geeznChartObject.setData("+info.optString("data")+");\n");
		sb.append("geeznChartObject.show(divName);\n");
		sb.append("}\n");
		sb.append("</script>");
		sb.append("</head>");
		sb.append("<body style=\"margin: 0px;padding: 0px;\">");
		sb.append("<div id=\"containerDiv\" style=\"width:"+info.optString("w")+"px;height:"+info.optString("h")+"px;border:1px solid #000;\"></div>");
		sb.append("</body>");
		sb.append("</html>");
		return sb.toString();
	}
	/**
	 * 离线获取Flash Chart的html代码
	 * @param chartInfo Flash Chart图表数据
	 * */
	public static String offLine_getFlashChartHtml(String chartInfo){
		StringBuffer sb = new StringBuffer();
		try {
			JSONObject chartInfoObj = new JSONObject(chartInfo);
			String host = chartInfoObj.optString("host");
			float w = (float) chartInfoObj.optDouble("w");
			float h = (float) chartInfoObj.optDouble("h");
			String swf = chartInfoObj.optString("swf");
			String fcData = chartInfoObj.getString("fcData");
			// fcData holds the chart XML as Base64. If it is missing or cannot be decoded, the
			// exception occurs before anything is appended and "" is returned.
			String fcData1 = new String(Base64Util.decode(fcData));
			String offlineDir ;
			// The localhost host selects the copies bundled in the app's flash assets instead of a
			// downloaded server folder.
			if("http://localhost".equals(host))
				offlineDir = "/android_asset/flash/";
			else
				offlineDir = offLine_calcTxtDir(host);
			sb.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");
			sb.append("<html>");
			sb.append("<head>");
			sb.append("<script type=\"text/javascript\" src=\"file://"+offlineDir+"FusionCharts.js\"></script>");
			sb.append("</head>");
			sb.append("<body style=\"margin: 0px;padding: 0px;border-right-style: solid;border-right-width: 1px;border-bottom-style:solid;border-bottom-width:1px;\">");
			sb.append("<div id=\"chartContainer\"></div>");
			sb.append("</body>");
			sb.append("<script type=\"text/javascript\">");
			sb.append("var myChart = new FusionCharts(\"").append("file://"+offlineDir+swf).append("\", \"myChartId\", ").append(w).append(", ").append(h).append(", \"0\", \"1\" );");
			// quote turns the decoded XML into a JavaScript string literal, escaping quotes and
			// line breaks.
			sb.append("myChart.setXMLData(").append(JSONObject.quote(fcData1)).append(");");
			sb.append("myChart.render(\"chartContainer\");");
			sb.append("</script>");
			sb.append("</html>");
		} catch (Exception e) {
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
		}
		return sb.toString();
	}
	/**
	 * 获取svg的html代码
	 * @param svgData svg图形数据
	 * */
	public static String getSVGHtml(String svgData){
		StringBuffer sb = new StringBuffer();
		try {
			sb.append("<html xmlns:svg=\"http://www.w3.org/2000/svg\">");
			sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">");
			sb.append("<body>");
			// The SVG markup is inserted as given, with no escaping.
			sb.append(svgData);
			sb.append("</body>");
			sb.append("</html>");
		} catch (Exception e) {
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
		}
		return sb.toString();
	}

	/**
	 * 是否有资源文件
	 * */
	public static Boolean hasAssetsDir() {
		return null;
	}
	/**
	 * 是否有资源文件
	 * */
	public static Boolean hasAssetsDir(Activity context,String tempH) {
		boolean hasDir = false;
		String[] files;
		String h = tempH;
		try {
			files = context.getAssets().list("jsonDatas");
			if(tempH.indexOf("/")>0){
				h = tempH.substring(tempH.lastIndexOf("/")+1);
			}
			for(int i=0;i<files.length;i++){
				if(h.equals(files[i])){
					hasDir = true;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return hasDir;
	}
	/**
	 * 保存输入控件的值
	 * 
	 * @param rptName 报表文件名
	 * @param host 离线服务器
	 * @throws Exception
	 */
	public static boolean saveInputData2SDCard(String rptName,String host,boolean homeForward) throws Exception {
		// Uses the latest history entry, either the home one or the general one, as the source of
		// report id, name and input values.
		HistoryModel hm = homeForward ? ReportProperty.getInstance().getHomeLatestHm() : ReportProperty.getInstance().getLatestHm(); // 历史记录中最近的一次查询
		JSONObject inputDataJson = new JSONObject();
		inputDataJson.put("resid", hm.getReportId());
		inputDataJson.put("resName", hm.getReportName());
		inputDataJson.put("resType", 8);
		inputDataJson.put("fileName", rptName);
		String inputDataValue = hm.getInputEngine().getUpdata();
		// One record file per report, named "inputtemp_" plus the report id. listAllInputFileNames
		// and searchInputFileByResID rely on this name.
		String fileName =  "inputtemp_"+hm.getReportId()+".txt";
		String existContent = offLine_readTxtFromSDCard(host, fileName);
		// A new record holds the current input values as the only element of "value".
		if(existContent==null || "".equals(existContent)){
			JSONArray inputrecords = new JSONArray();
			inputrecords.put(inputDataValue);
			inputDataJson.put("value", inputrecords);
		}else{
			// An existing record is Base64 text of UTF-8 JSON. It is decoded and kept, and only
			// element 0 of "value" is replaced. Its other elements and stored fields stay, and the
			// object built above is discarded.
			existContent = new String(Base64Util.decode(existContent),"UTF-8");
			inputDataJson = new JSONObject(existContent);
			JSONArray inputrecords = inputDataJson.optJSONArray("value");
			inputrecords.put(0, inputDataValue);
			inputDataJson.put("value", inputrecords);
		}

		// Stored as Base64 of the UTF-8 JSON, the same form read back above.
		return offLine_writeTxt2SDCard( Base64Util.encode(inputDataJson.toString().getBytes("UTF-8")), fileName,host);
	}
	
	public static List<File> listAllInputFileNames(String host){
		List<File> result = new ArrayList<File>();
		String txtPath = offLine_calcTxtDir(host);
		if(txtPath!=null){
			File parentDir = new File(txtPath);
			File[] files = parentDir.listFiles();
			if(files!=null){
				int len = files.length;
				for(int i=0 ; i< len ; i++){
					File file = files[i];
					// Selects every saved input record in the server folder by its file name
					// prefix.
					if(file.getName().startsWith("inputtemp_")){
						result.add(file);
					}
				}
			}
		}
		return result;
	}
	public static File searchInputFileByResID(String host,String resid){
		File result = null;
		String txtPath = offLine_calcTxtDir(host);
		if(txtPath!=null){
			File parentDir = new File(txtPath);
			File[] files = parentDir.listFiles();
			if(files!=null){
				int len = files.length;
				for(int i=0 ; i< len ; i++){
					File file = files[i];
					// Matches the exact record name written by saveInputData2SDCard.
					if(file.getName().equals("inputtemp_"+resid+".txt")){
						result = file;
						break;
					}
				}
			}
		}
		return result;
	}
	/**
	 * 根据文件名删除
	 * @param host 数据源url
	 * @param fileName 本次查询条件拼接的数据文件名
	 * */
	public static boolean offLine_deleteTxtFromSDCard(String host,String fileName){
		if(ReportProperty.getInstance().canAccessSDCard()){
			String txtPath = offLine_calcTxtDir(host);
			if(txtPath!=null){
				File parentDir = new File(txtPath);
				if(!parentDir.exists()){
					// A missing folder or file counts as already deleted and returns true. Only an
					// attempted delete can return false.
					return true;
				}
				File file = new File(parentDir,fileName);
				if(file!=null && file.exists()){
					boolean b = file.delete();
					return b;
				}
			}
		}
		return true;
	}
	/**
	 * 历史查询文件筛选
	 * @param host 数据源url
	 * @param namePre 文件名前缀
	 * */
	public static List<File> listAllRowInputRecordFileNames(String host,String namePre){
		List<File> result = new ArrayList<File>();
		String txtPath = offLine_calcTxtDir(host);
		if(txtPath!=null){
			File parentDir = new File(txtPath);
			File[] files = parentDir.listFiles();
			if(files!=null){
				int len = files.length;
				for(int i=0 ; i< len ; i++){
					File file = files[i];
					// Filters the server folder by name prefix; an empty prefix selects every
					// file.
					if(file.getName().startsWith(namePre)){
						result.add(file);
					}
				}
			}
		}
		return result;
	}
}

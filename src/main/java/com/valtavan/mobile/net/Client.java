/*
 * Sends HTTP requests to the report server and returns the response bodies as strings. The main
 * post path appends a compression flag and moves any password from the URL into the form body.
 * When the encryption switch is on, it also encrypts the query with DES and Base64, and it
 * decrypts the JSON-wrapped reply. Gzip responses are unpacked transparently. postNotEncode is a
 * plain form post without those steps, and getContent is a GET with short timeouts; every request
 * builds and shuts down its own HttpClient.
 */
package com.valtavan.mobile.net;

import android.util.Log;

import com.valtavan.tab.LoginActivity;
import com.ixrotor.mobile.service.ReportProperty;
import com.ixrotor.mobile.util.Base64;
import com.ixrotor.mobile.util.Base64Util;
import com.ixrotor.mobile.util.DESUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class Client {
	
	private final static String TAG = "Client";
	
	/**
	 * Returns a new instance on every call, and instances share no state.
	 */
	public static Client getInstance(){
		Client client = new Client();
		return client;
	}
	
	/**
	 * 不加密、不压缩的post请求
	 */
    public String postNotEncode(String url, List<NameValuePair> paramsList) throws Exception{
        
        String rltString = "";
        HttpPost request = new HttpPost(url);
        BasicHttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 0);
        HttpConnectionParams.setSoTimeout(httpParameters, 0);
        
        // A null list is replaced by an empty one so the form entity can still be built.
        if(paramsList == null){
            paramsList = new ArrayList<NameValuePair>();
        }
        
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramsList, "UTF-8");
        request.setEntity(entity);
        HttpClient client = new DefaultHttpClient();
        HttpResponse response = client.execute(request);
        // Any status other than 200 leaves the result as the empty string.
        if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
        	ByteArrayOutputStream bos = new ByteArrayOutputStream();
        	HttpEntity resultEntity = response.getEntity();
        	InputStream in = resultEntity.getContent();
        	BufferedInputStream bufin = new BufferedInputStream(in);
            byte[] b=new byte[1024];
            int n;  
            while((n = in.read(b)) != -1){
                bos.write(b,0,n);
            }
            bos.flush();
            // Decodes the bytes with the platform default charset.
            rltString = bos.toString();
            try{
                bos.close(); 
                in.close();
                bufin.close();     
            }catch(Exception err){}
        }
        client.getConnectionManager().shutdown();
        return rltString;
    }

	
	/**
	 * 应用主要post请求，包含加密处理
	 */
	public String post(String url,List<NameValuePair> paramsList) throws Exception{
		String rltString = "";
		String tmpUrl = ReportProperty.getInstance().getHost();
		// A request goes out only if a non-blank host differs from the login host, or if the given
		// url is non-blank; otherwise the empty string is returned.
		if((tmpUrl!=null&&!tmpUrl.trim().equals("")&&!LoginActivity.hostURL.equals(tmpUrl))||
			(url!=null&&!url.trim().equals(""))){
			InputStream in = null;
			HttpClient client = null;
	        BufferedInputStream bufin = null;
	        ByteArrayOutputStream bos = null;
			try{
				if(paramsList == null){
					paramsList = new ArrayList<NameValuePair>();
				}
				bos = new ByteArrayOutputStream();
				String urlZip = "&isCompress=1";
				url = url + urlZip;
				// 密码不留在url中（日志、代理可见），随请求体发送
				int pwdStart = url.indexOf("&password=");
				if(pwdStart != -1){
					// Because the compression flag was appended first, a later ampersand always
					// exists: for ...&password=abc&isCompress=1, the value abc moves to the body
					// and the URL keeps ...&isCompress=1.
					int pwdEnd = url.indexOf('&', pwdStart + 1);
					// Copies the list so the added pair does not change the caller's list.
					paramsList = new ArrayList<NameValuePair>(paramsList);
					paramsList.add(new BasicNameValuePair("password", url.substring(pwdStart + 10, pwdEnd)));
					url = url.substring(0, pwdStart) + url.substring(pwdEnd);
				}
				List<NameValuePair> newPairList;
				//geeznEncryptData
				if(ReportProperty.isSafeMech){
					String[] urls = url.split("\\?");
					// With body parameters, each one with a non-empty value is appended to the
					// query string, and the whole query becomes a single encrypted
					// geeznEncryptData field; empty values are dropped.
					if(paramsList.size()>0){
						newPairList = new ArrayList<NameValuePair>();
						Iterator<NameValuePair> iter= paramsList.iterator() ;
						while(iter.hasNext()){
							NameValuePair namevaluePair = iter.next();
							if(namevaluePair.getValue()!=null&&!"".equals(namevaluePair.getValue())){
								urls[1]+="&"+namevaluePair.getName()+"="+namevaluePair.getValue();
							}
						}
						url = urls[0];
						Log.d(TAG, urls[0]);
						newPairList.add(new BasicNameValuePair("geeznEncryptData", Base64Util.encode(DESUtil.encode(urls[1]))));
						paramsList = newPairList;
					}else{
						// Without body parameters, the encrypted query string becomes the URL's
						// only query parameter.
						url = urls[0]+"?geeznEncryptData="+Base64Util.encode(DESUtil.encode(urls[1]));
					}
				}
				// HttpPost parses the string as a URI, which rejects a raw backtick, so the
				// backtick is percent-encoded here.
				HttpPost request = new HttpPost(url.replace("`", "%60"));
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 0);
				HttpConnectionParams.setSoTimeout(httpParameters, 0);
				
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramsList, "UTF-8");
				request.setEntity(entity);
				client = new DefaultHttpClient();
				HttpResponse response = client.execute(request);
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					 
					HttpEntity resultEntity = response.getEntity();
					in = resultEntity.getContent();
					bufin = new BufferedInputStream(in);  
					// Reads two bytes and rewinds, so the gzip stream, if chosen, still sees its
					// header.
					bufin.mark(2);
					byte[] head  = new byte[2];
					int result = bufin.read(head);
					bufin.reset();
					// The gzip magic number is little-endian, so the first byte forms the low
					// half; a one-byte body leaves the second byte zero and never matches.
					int headerclass = (head[0] & 0xFF)|((head[1] & 0xFF)<<8);
					if (result != -1 && headerclass == GZIPInputStream.GZIP_MAGIC) {
						in = new GZIPInputStream(bufin);
					} else {
						in = bufin;
					}
					byte[] b=new byte[1024];
					int n;  
					while((n = in.read(b)) != -1){
						bos.write(b,0,n);
					}
					
					bos.flush();
					rltString = bos.toString();
				}
			}catch (UnsupportedEncodingException err) {
				// All three caught types are IOExceptions and are rethrown as a plain Exception
				// with one message; other exception types propagate unchanged.
				throw new Exception("请检查后台服务器！异常信息: "+err.getLocalizedMessage());
			} catch (ClientProtocolException err) {
				throw new Exception("请检查后台服务器！异常信息: "+err.getLocalizedMessage());
			} catch (IOException err) {
				throw new Exception("请检查后台服务器！异常信息: "+err.getLocalizedMessage());
			} finally	{
				if(in!=null){
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(bos!=null){
					try {
						bos.flush();
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(bufin!=null){
					try {
						bufin.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(client!=null){
					client.getConnectionManager().shutdown();
				}
			}
			// Decryption runs only after the connection is released, and a reply without the
			// geeznEncryptData key makes getString throw.
			if(ReportProperty.isSafeMech&&!"".equals(rltString)){
				JSONObject dataObj = new JSONObject(rltString);
				String geeznEncryptData = dataObj.getString("geeznEncryptData"); 
				rltString = DESUtil.decode(new String(Base64.decode(geeznEncryptData))); 
			}
		}
		return rltString;
	}
	
	/**
	 * Posts with no body parameters, printing the stack trace before rethrowing.
	 */
	public String post(String url) throws Exception{
        try{
            return post(url, null);
        }catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
	}

	public String getContent(String url) throws Exception{
		StringBuilder content = new StringBuilder();
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams httpParameters = client.getParams();  
		// These limits are set on the client's own parameters, so a 3 second connect timeout and a
		// 5 second read timeout apply to this request.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
		HttpConnectionParams.setSoTimeout(httpParameters, 5000); 
		// The status code is not checked, so an error page's body is returned like any other.
		HttpResponse response = client.execute(new HttpGet(url));
		 
		  HttpEntity entity = response.getEntity();  
		  if (entity != null) {  
		      // 按指定编码转换结果实体为String类型  
		      BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent(),"UTF-8"), 8192); 
		      String line;  
		      while ((line = br.readLine()) != null) {  
		        // Each line gets a trailing newline, so CRLF endings become LF and a non-empty
		        // body always ends with a newline.
		        content.append(line + "\n");  
		      }  
		      br.close(); 
		  } 
		client.getConnectionManager().shutdown();
		return content.toString();
	}
	
   
}

/*
 * Joins map entries as key=value pairs separated by '&' in the map's iteration order, DES-encodes
 * that string and Base64-encodes the result; values are not URL-encoded. For {a=1, b=2} in that
 * order, the plain text is a=1&b=2.
 */
package com.valtavan.tab;

import com.ixrotor.mobile.util.Base64Util;
import com.ixrotor.mobile.util.DESUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class WechatUtil {
	
	public static String encrypt(Map<String,String> params){
		try {
			//DES 加密
			Set<Map.Entry<String, String>> keSet=params.entrySet();
			Iterator<Map.Entry<String, String>> itr=keSet.iterator();
			StringBuffer sb = new StringBuffer();
			while(itr.hasNext()){
				Map.Entry<String ,String>me = itr.next();
				
				String paramKey =me.getKey();
				String paramValue = me.getValue();
				
				sb.append(paramKey).append("=").append(paramValue).append("&");
			}
			// An empty map leaves sb empty, so charAt(-1) throws and the method returns null.
			if(sb.charAt(sb.length()-1)=='&'){
				sb=sb.deleteCharAt(sb.length()-1);
			}
			
			return Base64Util.encode(DESUtil.encode(sb.toString()));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}

}

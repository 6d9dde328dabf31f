/*
 * Logs in by posting a URL whose action, username and password are Base64-encoded query values
 * through the shared Client; the post result is returned as the session id, and any failure is
 * rethrown wrapped in a new Exception.
 */
package com.valtavan.tab;

import com.valtavan.mobile.net.Client;
import com.ixrotor.mobile.util.Base64Util;

/**
 * 访问RqMobileServlet
 */
public class GezAccess {
	public static String accessWithParams(String hostURL,String username,String password)throws Exception{
		
		//web login
		String loginUrl = hostURL+"/RqMobileServlet?action="+Base64Util.encode("gez_login")+"&username="+Base64Util.encode(username)+"&password="+Base64Util.encode(password);
		String jsessionId = "";
		try {
			jsessionId = Client.getInstance().post(loginUrl);
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		}
		return jsessionId;
	}

}

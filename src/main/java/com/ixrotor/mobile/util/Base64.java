package com.ixrotor.mobile.util;

/**
 * Standard Base64 with '=' padding, for binary data (the safe-mode reply, uploaded pictures).
 */
public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String text) {
		return java.util.Base64.getMimeDecoder().decode(text);
	}
}

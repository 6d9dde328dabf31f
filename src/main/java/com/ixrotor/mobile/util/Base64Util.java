package com.ixrotor.mobile.util;

import java.io.UnsupportedEncodingException;

/**
 * Base64 of the report protocol: the standard alphabet, with the '=' padding written as ','
 * so that a value can stand in a URL unescaped ("R0VUUkVQT1JUREFUQQ,," = "GETREPORTDATA").
 */
public class Base64Util {

	public static String encode(String text) {
		try {
			return encode(text.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data).replace('=', ',');
	}

	/**
	 * Reads either padding. Text that is not Base64 (a plain message) throws
	 * IllegalArgumentException, so that callers show it as it is.
	 */
	public static byte[] decode(String text) {
		return java.util.Base64.getDecoder().decode(text.trim().replace(',', '='));
	}
}

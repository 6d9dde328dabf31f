/*
 * Hashes text with MD5.
 */
package com.valtavan.mobile.util;

import java.security.MessageDigest;

public class CipherUtils {

	/** The MD5 of the UTF-8 text, in lower-case hex. */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff makes the byte non-negative, so -1 prints as ff; %02x pads 10 to 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are required on every Java platform.
			throw new IllegalStateException(e);
		}
	}
}

package com.ixrotor.mobile.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES wrapping of the safe mode and of shared links: UTF-8 text is enciphered with the
 * class key and written as hex text, and back.
 */
public class DESUtil {

	private static final String KEY = "gezn2014";

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
		return cipher;
	}

	public static String encode(String text) throws Exception {
		byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	public static String decode(String hex) throws Exception {
		hex = hex.trim();
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), "UTF-8");
	}
}

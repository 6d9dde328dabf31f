/*
 * Checks Base64Util: encode writes the padding as commas instead of =, decode accepts both forms,
 * and bytes such as 0, -1 and -128 survive a round trip.
 */
package com.ixrotor.mobile.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class Base64UtilTest {

	@Test
	public void paddingIsWrittenAsCommaAndReadInBothForms() throws Exception {
		assertEquals("R0VUUkVQT1JUREFUQQ,,", Base64Util.encode("GETREPORTDATA"));
		assertEquals("GETREPORTDATA", new String(Base64Util.decode("R0VUUkVQT1JUREFUQQ,,"), "UTF-8"));
		assertEquals("true", new String(Base64Util.decode("dHJ1ZQ=="), "UTF-8"));
		byte[] data = { 0, -1, 10, 127, -128 };
		assertArrayEquals(data, Base64Util.decode(Base64Util.encode(data)));
	}

	@Test
	public void plainMessageIsNotDecoded() {
		try {
			// Text outside the Base64 alphabet must throw instead of decoding to bytes.
			Base64Util.decode("用户名或者密码错误!");
			fail("plain text must not pass as Base64");
		} catch (IllegalArgumentException expected) {
		}
	}
}

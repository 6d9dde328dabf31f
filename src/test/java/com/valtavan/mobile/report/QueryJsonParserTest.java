/*
 * Checks that parseIatResult joins the first candidate word of each ws entry and skips the other
 * candidates. It returns empty text for input that is not JSON.
 */
package com.valtavan.mobile.report;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QueryJsonParserTest {

	@Test
	public void dictationWordsAreJoinedFromFirstCandidates() {
		String result = "{\"sn\":1,\"ls\":false,\"ws\":[{\"bg\":0,\"cw\":[{\"w\":\"北京\",\"sc\":0},{\"w\":\"背景\",\"sc\":0}]},"
				+ "{\"bg\":0,\"cw\":[{\"w\":\"销售\",\"sc\":0}]}]}";
		assertEquals("北京销售", QueryJsonParser.parseIatResult(result));
		assertEquals("", QueryJsonParser.parseIatResult("not json"));
	}
}

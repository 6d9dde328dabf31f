package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek speech SDK's dictation result (no registry serves that SDK): the JSON text
 * of one chunk, {"sn":..,"ls":..,"bg":0,"ed":0,"ws":[{"bg":0,"cw":[{"w":"words","sc":0}]}]}.
 */
public class RecognizerResult {
	private final String json;

	public RecognizerResult(String json) {
		this.json = json;
	}

	public String getResultString() {
		return json;
	}
}

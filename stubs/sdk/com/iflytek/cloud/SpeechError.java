package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek speech SDK's error (no registry serves that SDK).
 */
public class SpeechError {
	private final String description;

	public SpeechError(String description) {
		this.description = description;
	}

	public String getPlainDescription(boolean withCode) {
		return description;
	}
}

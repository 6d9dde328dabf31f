package com.iflytek.cloud;

import android.content.Context;

/**
 * Stand-in for the iFlytek speech SDK's start-up (no registry serves that SDK; the service is a cloud
 * one with a microphone): nothing to set up.
 */
public class SpeechUtility {
	private SpeechUtility() {
	}

	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility();
	}
}

package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the iFlytek speech recognizer (no registry serves that SDK; the service is a cloud one
 * with a microphone): it starts up at once and takes its parameters; it recognizes nothing (see
 * ui.RecognizerDialog).
 */
public class SpeechRecognizer {
	private SpeechRecognizer() {
	}

	public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onInit(ErrorCode.SUCCESS);
			}
		});
		return new SpeechRecognizer();
	}

	public boolean setParameter(String key, String value) {
		return true;
	}
}

package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the iFlytek dictation dialog (no registry serves that SDK; the service is a cloud one
 * with a microphone). It shows that no recognizer is there and hears nothing itself: hear(phrase), a
 * test's own call, hands the dialog on show a phrase, which reaches its listener as a result chunk and
 * then the last, empty chunk; an empty phrase reaches it as an error.
 */
public class RecognizerDialog extends Dialog {
	private static RecognizerDialog showing;
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, final InitListener initListener) {
		super(context);
		setTitle("语音输入");
		TextView text = new TextView(context);
		text.setText("未接入语音识别服务");
		setContentView(text);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				initListener.onInit(ErrorCode.SUCCESS);
			}
		});
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void show() {
		super.show();
		showing = this;
	}

	public static void hear(String phrase) throws JSONException {
		RecognizerDialog dialog = showing;
		showing = null;
		dialog.dismiss();
		if (phrase.length() == 0) {
			dialog.listener.onError(new SpeechError("没有听到说话"));
			return;
		}
		JSONArray cw = new JSONArray().put(new JSONObject().put("w", phrase).put("sc", 0));
		JSONArray ws = new JSONArray().put(new JSONObject().put("bg", 0).put("cw", cw));
		dialog.listener.onResult(new RecognizerResult(chunk(1, false, ws)), false);
		dialog.listener.onResult(new RecognizerResult(chunk(2, true, new JSONArray())), true);
	}

	private static String chunk(int sn, boolean last, JSONArray ws) throws JSONException {
		return new JSONObject().put("sn", sn).put("ls", last).put("bg", 0).put("ed", 0).put("ws", ws).toString();
	}
}

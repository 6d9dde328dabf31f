/*
 * The preview starts only once both the camera and the surface exist, whichever comes second. Each
 * resume starts a decode thread and opens the camera, or asks for permission once. Each preview
 * frame goes to the decode thread, and its outcome comes back to the main handler. Success returns
 * the text; failure asks for exactly one more frame, so at most one frame is in flight. onPause
 * releases the camera and ends the thread, and the next resume builds both again.
 */
package com.valtavan.tab;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.List;

/**
 * The QR scanner: shows the back camera's preview, decodes one preview frame at a time on a thread
 * of its own until a QR code reads, then beeps and returns its text as the "result" extra with
 * RESULT_OK. Leaving without a code returns RESULT_CANCELED, as does a refused camera.
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder surfaceHolder;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	/**
	 * Without it the permission dialog, which pauses and resumes the activity, would be asked for
	 * again on each resume.
	 */
	private boolean permissionAsked;

	/**
	 * Built with the activity on the main thread, so decode outcomes are handled there.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == R.id.decode_succeeded) {
				returnResult((String) msg.obj);
			} else if (msg.what == R.id.decode_failed) {
				// A failed frame just asks the camera for the next one.
				requestFrame();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gez_qrcode_capture);
		SurfaceView preview = (SurfaceView) findViewById(R.id.preview_view);
		preview.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new thread on each resume, since onPause quits the one before.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			// One reader per decode thread; it is reset after each attempt so no state carries to
			// the next frame.
			private final QRCodeReader reader = new QRCodeReader();

			@Override
			public void handleMessage(Message msg) {
				String text = null;
				// The default NV21 preview starts with its width x height luminance plane, which
				// is read here whole, without cropping.
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource((byte[]) msg.obj, msg.arg1, msg.arg2,
						0, 0, msg.arg1, msg.arg2, false);
				try {
					text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
				} catch (ReaderException e) {
					// no code in this frame
				} finally {
					reader.reset();
				}
				// The text goes with the message; it is null on failure.
				handler.obtainMessage(text != null ? R.id.decode_succeeded : R.id.decode_failed, text).sendToTarget();
			}
		};
		// Below API 23 the camera permission comes at install time.
		if (Build.VERSION.SDK_INT < 23
				|| checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else if (!permissionAsked) {
			permissionAsked = true;
			requestPermissions(new String[] { Manifest.permission.CAMERA }, 0);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// once granted, onResume that follows opens the camera
		if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			finish();
		}
	}

	@Override
	protected void onPause() {
		// Drops decode outcomes already queued so none act after pausing.
		handler.removeCallbacksAndMessages(null);
		if (camera != null) {
			// Clears the callback before release so no frame arrives for a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		// Frames still queued on the decode thread are dropped.
		decodeThread.quit();
		super.onPause();
	}

	private void openCamera() {
		try {
			// Camera.open() gives the first back camera, or null when there is none; a busy camera
			// throws.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			finish();
			return;
		}
		// Rotates only the preview for portrait; frames still reach the decoder unrotated.
		camera.setDisplayOrientation(90);
		Camera.Parameters parameters = camera.getParameters();
		List<String> focusModes = parameters.getSupportedFocusModes();
		// Set only when supported, since setParameters rejects an unsupported mode.
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
		// The surface may already exist from an earlier surfaceCreated.
		if (surfaceHolder != null) {
			startPreview();
		}
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(surfaceHolder);
		} catch (IOException e) {
			finish();
			return;
		}
		camera.startPreview();
		requestFrame();
	}

	private void requestFrame() {
		if (camera != null) {
			// One-shot: the camera delivers one frame per call, paced by decode outcomes.
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Width and height ride in arg1 and arg2 for PlanarYUVLuminanceSource.
		decodeHandler.obtainMessage(R.id.decode, size.width, size.height, data).sendToTarget();
	}

	private void returnResult(String text) {
		// create gives null if the sound can't be prepared; the player is released when it ends.
		MediaPlayer beep = MediaPlayer.create(this, R.raw.beep);
		if (beep != null) {
			beep.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			beep.start();
		}
		Intent intent = new Intent();
		intent.putExtra("result", text);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The camera may not be open yet; openCamera starts the preview then.
		surfaceHolder = holder;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so a later openCamera doesn't start a preview on a destroyed surface.
		surfaceHolder = null;
	}
}

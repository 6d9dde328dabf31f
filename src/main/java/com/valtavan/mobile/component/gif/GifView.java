/*
 * Reads a GIF through a GifDecoder that parses on its own thread, and shows it. The decoder
 * reports each parsing step back, and the view moves those reports onto its own thread. Report 1
 * shows the first frame. The end of a successful parse with more than one frame starts a runnable
 * that steps through the frames. A new setGifImage replaces the decoder, and reports from a
 * replaced decoder are ignored.
 */
package com.valtavan.mobile.component.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import java.io.InputStream;

/**
 * Shows an animated GIF: the first frame as soon as it is read, then, once the whole stream is
 * read, every frame in turn for its delay, round and round while the view is attached.
 */
public class GifView extends View implements GifAction {

	private GifDecoder gifDecoder;
	private GifFrame currentFrame;
	private boolean parsed;

	private final Runnable nextFrame = new Runnable() {
		@Override
		public void run() {
			// Follows the nextFrame links; a frame without one goes back to gifDecoder.getFrame(),
			// the same call that gave the first frame.
			currentFrame = currentFrame.nextFrame != null ? currentFrame.nextFrame : gifDecoder.getFrame();
			invalidate();
			// Each frame stays up for its own delay before the next step.
			postDelayed(this, currentFrame.delay);
		}
	};

	public GifView(Context context) {
		super(context);
	}

	public void setGifImage(InputStream is) {
		// Stops the old animation and clears the old state before the new stream is read, so
		// nothing of the old image is drawn or stepped.
		removeCallbacks(nextFrame);
		currentFrame = null;
		parsed = false;
		// The one-element array lets the callback, which is built before the decoder exists, pass
		// its own decoder, so parseOk can tell it apart from a later replacement.
		final GifDecoder[] self = new GifDecoder[1];
		gifDecoder = new GifDecoder(is, new GifAction() {
			@Override
			public void parseOk(boolean parseStatus, int frameIndex) {
				GifView.this.parseOk(self[0], parseStatus, frameIndex);
			}
		});
		self[0] = gifDecoder;
		gifDecoder.start();
	}

	/** Called on the decoder's thread; the view is changed on its own. */
	@Override
	public void parseOk(boolean parseStatus, int frameIndex) {
		parseOk(gifDecoder, parseStatus, frameIndex);
	}

	private void parseOk(final GifDecoder decoder, boolean parseStatus, int frameIndex) {
		if (frameIndex == 1) {
			post(new Runnable() {
				@Override
				public void run() {
					// Drops reports from a decoder that a later setGifImage has replaced.
					if (decoder == gifDecoder) {
						currentFrame = decoder.getFrame();
						// The measured size comes from the decoder only once a frame exists, so
						// layout must be redone.
						requestLayout();
						invalidate();
					}
				}
			});
		} else if (parseStatus && frameIndex == -1 && decoder.getFrameCount() > 1) {
			post(new Runnable() {
				@Override
				public void run() {
					if (decoder == gifDecoder) {
						parsed = true;
						startAnimation();
					}
				}
			});
		}
	}

	private void startAnimation() {
		// Removing first keeps a single step pending when both attaching and the end of parsing
		// call this.
		removeCallbacks(nextFrame);
		if (parsed && currentFrame != null) {
			postDelayed(nextFrame, currentFrame.delay);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startAnimation();
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(nextFrame);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 0 x 0 until the first frame arrives.
		int w = currentFrame == null ? 0 : gifDecoder.getWidth();
		int h = currentFrame == null ? 0 : gifDecoder.getHeight();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (currentFrame != null) {
			canvas.drawBitmap(currentFrame.image, 0, 0, null);
		}
	}
}

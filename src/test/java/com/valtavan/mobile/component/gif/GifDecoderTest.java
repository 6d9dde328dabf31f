/*
 * Runs GifDecoder on the calling thread through run() and records each parseOk callback as its
 * status and index. It then reads the decoded frames, a linked list starting at getFrame(), and
 * checks their delays and pixels.
 */
package com.valtavan.mobile.component.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GifDecoderTest {

	private final List<String> calls = new ArrayList<String>();
	private final GifAction action = new GifAction() {
		@Override
		public void parseOk(boolean parseStatus, int frameIndex) {
			calls.add(parseStatus + " " + frameIndex);
		}
	};

	// frame 1: 8x8 red for 20/100 s; frame 2: a 4x4 patch at (4,4), blue left half, transparent
	// right half, for 30/100 s
	@Test
	public void framesAreReadWholeWithDelaysAndTransparency() {
		GifDecoder decoder = new GifDecoder(getClass().getResourceAsStream("two_frames.gif"), action);
		decoder.run();
		// One callback per frame, numbered from 1, then index -1 once the stream is done.
		assertEquals("[true 1, true 2, true -1]", calls.toString());
		GifFrame first = decoder.getFrame();
		GifFrame second = first.nextFrame;
		assertNull(second.nextFrame);
		// Delays come out in milliseconds: 20 hundredths of a second is 200.
		assertEquals(200, first.delay);
		assertEquals(300, second.delay);
		// The patch is composed onto the full 8x8 canvas.
		assertEquals(8, second.image.getWidth());
		assertEquals(0xffff0000, first.image.getPixel(5, 5));
		assertEquals(0xff0000ff, second.image.getPixel(5, 5));
		// Transparent pixels of the patch, and pixels outside it, keep the first frame's red.
		assertEquals(0xffff0000, second.image.getPixel(6, 5));
		assertEquals(0xffff0000, second.image.getPixel(1, 1));
	}

	@Test
	public void streamThatIsNoGifFails() {
		GifDecoder decoder = new GifDecoder(new ByteArrayInputStream("PNG....".getBytes()), action);
		decoder.run();
		// A stream without a GIF header gives a single false callback and no frames.
		assertEquals("[false -1]", calls.toString());
		assertTrue(decoder.getFrameCount() == 0);
	}
}

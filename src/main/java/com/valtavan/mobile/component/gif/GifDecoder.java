/*
 * run calls readStream, which checks the header and reads the optional global colour table. It
 * then loops over blocks until the trailer. A graphic control extension sets dispose,
 * transparency, transIndex and delay, and the next readImage uses them and then resets them.
 * readImage LZW-decodes the indexes and applies the previous image's disposal to the shared
 * screen. It then paints the new image over the screen, snapshots the whole screen as a bitmap and
 * appends it to the frame chain. The getters read fields that the decoder thread writes as it
 * goes.
 */
package com.valtavan.mobile.component.gif;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a GIF stream on its own thread into a chain of whole-screen GifFrames. After each frame
 * the action hears parseOk(true, number of frames so far); at the end parseOk(true, -1), or
 * parseOk(false, -1) when the stream is not a readable GIF (frames read before stay).
 */
public class GifDecoder extends Thread {

	/**
	 * LZW codes are at most 12 bits wide, so the code table never has more than 4096 entries.
	 */
	private static final int MAX_CODES = 4096;

	private InputStream in;
	private GifAction action;

	private int width;
	private int height;
	private int[] globalTable;
	/**
	 * The composited canvas of width*height ARGB pixels; it persists across images, so each frame
	 * shows everything drawn before it that was not disposed.
	 */
	private int[] screen;

	// graphic control of the next image
	private int dispose;
	private boolean transparency;
	private int transIndex;
	private int delay;
	// disposal of the last image drawn, with its area and the screen it leaves behind
	private int lastDispose;
	/**
	 * Area of the last image, cleared to 0 (transparent) when its disposal is 2.
	 */
	private int lx, ly, lw, lh;
	private int[] savedScreen;

	private GifFrame gifFrame;
	private GifFrame lastFrame;
	private int frameCount;

	public GifDecoder(InputStream is, GifAction action) {
		this.in = new BufferedInputStream(is);
		this.action = action;
	}

	@Override
	public void run() {
		boolean ok;
		try {
			// An early end of stream or a missing colour table arrives here as IOException and
			// gives false. Frames already chained remain.
			ok = readStream();
		} catch (IOException e) {
			ok = false;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		action.parseOk(ok, -1);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getFrameCount() {
		return frameCount;
	}

	/** The first frame of the chain, null until one is read. */
	public GifFrame getFrame() {
		return gifFrame;
	}

	private boolean readStream() throws IOException {
		StringBuilder id = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			id.append((char) read());
		}
		// The six bytes are signature and version; only the "GIF" part is checked.
		if (!id.toString().startsWith("GIF")) {
			return false;
		}
		width = readShort();
		height = readShort();
		int packed = read();
		read(); // background colour index: disposed areas become transparent
		read(); // aspect ratio
		if ((packed & 0x80) != 0) {
			// The low three bits give the table size: 0 gives 2 entries and 7 gives 256.
			globalTable = readColorTable(2 << (packed & 7));
		}
		screen = new int[width * height];
		while (true) {
			// 0x2C starts an image, 0x21 an extension and 0x3B the trailer; any other byte ends
			// reading as a failure.
			int code = read();
			if (code == 0x2C) {
				readImage();
			} else if (code == 0x21) {
				readExtension();
			} else if (code == 0x3B) {
				return frameCount > 0;
			} else {
				return false;
			}
		}
	}

	private void readExtension() throws IOException {
		int label = read();
		if (label == 0xF9) {
			read(); // block size
			int packed = read();
			// Disposal is in bits 2 to 4 and the transparency flag in bit 0. The delay comes in
			// hundredths of a second and is stored in milliseconds.
			dispose = (packed >> 2) & 7;
			transparency = (packed & 1) != 0;
			delay = readShort() * 10;
			transIndex = read();
			read(); // block terminator
		} else {
			// Extensions other than graphic control are skipped whole.
			readData();
		}
	}

	private void readImage() throws IOException {
		int ix = readShort();
		int iy = readShort();
		int iw = readShort();
		int ih = readShort();
		int packed = read();
		boolean interlace = (packed & 0x40) != 0;
		// A local table serves this image only; the global table stays for later images.
		int[] table = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : globalTable;
		if (table == null) {
			throw new IOException("no colour table");
		}
		byte[] pixels = decodePixels(iw * ih);

		// the last image leaves its area as its disposal says
		if (lastDispose == 2) {
			// The previous frame's bitmap was already taken, so its disposal only affects frames
			// from this one on.
			fill(lx, ly, lw, lh);
		} else if (lastDispose == 3 && savedScreen != null) {
			System.arraycopy(savedScreen, 0, screen, 0, screen.length);
		}
		if (dispose == 3) {
			// The screen is saved before this image is drawn, so that the next image can restore
			// it.
			savedScreen = screen.clone();
		}
		// Interlaced rows come in four passes. With ih 5, the rows are filled in the order 0, 4,
		// 2, 1, 3.
		int pass = 1, inc = 8, line = 0;
		for (int i = 0; i < ih; i++) {
			int row = i;
			if (interlace) {
				while (line >= ih) {
					pass++;
					line = pass == 2 ? 4 : pass == 3 ? 2 : 1;
					inc = pass == 2 ? 8 : pass == 3 ? 4 : 2;
				}
				row = line;
				line += inc;
			}
			int y = iy + row;
			if (y >= height) {
				continue;
			}
			for (int j = 0; j < iw && ix + j < width; j++) {
				int index = pixels[i * iw + j] & 0xff;
				// A transparent index leaves the pixel underneath from earlier frames.
				if (transparency && index == transIndex) {
					continue;
				}
				// An index beyond the table gives 0, a fully transparent pixel.
				screen[y * width + ix + j] = index < table.length ? table[index] : 0;
			}
		}
		// A delay of 10 ms or less, including 0 when no control block came, is shown as 100 ms.
		GifFrame frame = new GifFrame(Bitmap.createBitmap(screen, width, height, Bitmap.Config.ARGB_8888),
				delay > 10 ? delay : 100);
		if (gifFrame == null) {
			gifFrame = frame;
		} else {
			lastFrame.nextFrame = frame;
		}
		lastFrame = frame;
		frameCount++;

		lastDispose = dispose;
		lx = ix;
		ly = iy;
		lw = iw;
		lh = ih;
		// Graphic control applies to one image only, so the next image without its own extension
		// gets the defaults.
		dispose = 0;
		transparency = false;
		delay = 0;
		action.parseOk(true, frameCount);
	}

	private void fill(int x, int y, int w, int h) {
		for (int r = y; r < y + h && r < height; r++) {
			for (int c = x; c < x + w && c < width; c++) {
				screen[r * width + c] = 0;
			}
		}
	}

	/** LZW-decodes an image's colour indexes; missing codes at the end stay index 0. */
	private byte[] decodePixels(int count) throws IOException {
		int minCodeSize = read();
		byte[] data = readData();
		byte[] pixels = new byte[count];
		short[] prefix = new short[MAX_CODES];
		byte[] suffix = new byte[MAX_CODES];
		byte[] stack = new byte[MAX_CODES + 1];
		// With minCodeSize 2: clear is 4, end is 5, the first free code is 6, and codes start 3
		// bits wide.
		int clear = 1 << minCodeSize;
		for (int i = 0; i < clear; i++) {
			suffix[i] = (byte) i;
		}
		int codeSize = minCodeSize + 1;
		int available = clear + 2;
		int old = -1;
		int first = 0;
		int bits = 0, datum = 0, pos = 0, out = 0;
		while (out < count) {
			while (bits < codeSize && pos < data.length) {
				// Codes are packed least significant bit first across the bytes.
				datum |= (data[pos++] & 0xff) << bits;
				bits += 8;
			}
			if (bits < codeSize) {
				// When the data runs out, the remaining pixels keep index 0.
				break;
			}
			int code = datum & ((1 << codeSize) - 1);
			datum >>>= codeSize;
			bits -= codeSize;
			if (code == clear) {
				codeSize = minCodeSize + 1;
				available = clear + 2;
				old = -1;
				continue;
			}
			if (code == clear + 1 || code > available) {
				break;
			}
			if (old == -1) {
				pixels[out++] = suffix[code];
				old = code;
				first = code;
				continue;
			}
			int in = code;
			int top = 0;
			// A code not yet in the table stands for the previous string plus that string's first
			// index.
			if (code == available) {
				stack[top++] = (byte) first;
				code = old;
			}
			// Walking the prefix chain yields the string backwards, so the stack reverses it.
			while (code > clear) {
				stack[top++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code] & 0xff;
			stack[top++] = (byte) first;
			while (top > 0 && out < count) {
				pixels[out++] = stack[--top];
			}
			if (available < MAX_CODES) {
				prefix[available] = (short) old;
				suffix[available] = (byte) first;
				available++;
				// The code width grows when the next code would need another bit, up to 12. At
				// 4096 codes the table stops growing until a clear code.
				if (available == 1 << codeSize && codeSize < 12) {
					codeSize++;
				}
			}
			old = in;
		}
		return pixels;
	}

	private int[] readColorTable(int size) throws IOException {
		int[] table = new int[size];
		for (int i = 0; i < size; i++) {
			// Each entry is an RGB triplet made fully opaque.
			table[i] = 0xff000000 | (read() << 16) | (read() << 8) | read();
		}
		return table;
	}

	/** Reads data sub-blocks up to their terminator, joined. */
	private byte[] readData() throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int size;
		// A zero-length block ends the data, and end of stream throws from read.
		while ((size = read()) > 0) {
			for (int i = 0; i < size; i++) {
				data.write(read());
			}
		}
		return data.toByteArray();
	}

	private int readShort() throws IOException {
		// GIF numbers are little-endian: low byte first.
		return read() | (read() << 8);
	}

	private int read() throws IOException {
		int b = in.read();
		if (b < 0) {
			throw new IOException("GIF stream ends early");
		}
		return b;
	}
}

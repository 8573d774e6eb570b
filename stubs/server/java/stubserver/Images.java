package stubserver;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in server: plain placeholder media made at run time. Solid colour PNGs (a colour per
 * name, or horizontal bands for panel pages), a two-frame GIF, a short silent WAV and the p2f
 * 1.1 page bundle. Nothing is drawn or fetched.
 */
final class Images {
	private Images() {
	}

	/** A light colour derived from a name, so different things get different hues. */
	static int colour(String name, float shift) {
		int h = name.hashCode() * 31 + 7;
		float hue = ((h & 0xffff) / 65535f + shift) % 1f;
		return Color.HSBtoRGB(hue, 0.45f, 0.90f) & 0xffffff;
	}

	static byte[] png(int w, int h, int rgb) {
		return png(w, h, new int[] { rgb }, new float[] { 1f });
	}

	/** Horizontal bands: band k covers heights up to ends[k] (a fraction of h). */
	static byte[] png(int w, int h, int[] colours, float[] ends) {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		int band = 0;
		for (int y = 0; y < h; y++) {
			while (band < ends.length - 1 && y >= ends[band] * h) band++;
			int c = colours[band];
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(c >> 16 & 0xff);
				raw.write(c >> 8 & 0xff);
				raw.write(c & 0xff);
			}
		}
		Deflater d = new Deflater(9);
		d.setInput(raw.toByteArray());
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!d.finished()) z.write(buf, 0, d.deflate(buf));
		d.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		int32(ihdr, w);
		int32(ihdr, h);
		ihdr.writeBytes(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void int32(ByteArrayOutputStream o, int v) {
		o.write(v >>> 24);
		o.write(v >>> 16);
		o.write(v >>> 8);
		o.write(v);
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		int32(out, data.length);
		out.writeBytes(t);
		out.writeBytes(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		int32(out, (int) crc.getValue());
	}

	/** A looping GIF of two solid frames (colours a and b), half a second each. */
	static byte[] gif(int w, int h, int a, int b) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.writeBytes("GIF89a".getBytes(StandardCharsets.US_ASCII));
		le16(o, w);
		le16(o, h);
		o.write(0x81); // global colour table of 4 entries
		o.write(0);
		o.write(0);
		for (int c : new int[] { a, b, 0xffffff, 0 }) {
			o.write(c >> 16 & 0xff);
			o.write(c >> 8 & 0xff);
			o.write(c & 0xff);
		}
		o.writeBytes(new byte[] { 0x21, (byte) 0xff, 11 });
		o.writeBytes("NETSCAPE2.0".getBytes(StandardCharsets.US_ASCII));
		o.writeBytes(new byte[] { 3, 1, 0, 0, 0 });
		for (int f = 0; f < 2; f++) {
			o.writeBytes(new byte[] { 0x21, (byte) 0xf9, 4, 0, 50, 0, 0, 0 });
			o.write(0x2c);
			le16(o, 0);
			le16(o, 0);
			le16(o, w);
			le16(o, h);
			o.write(0);
			o.write(2); // LZW minimum code size
			byte[] data = lzwSolid(f, w * h);
			for (int k = 0; k < data.length; k += 255) {
				int n = Math.min(255, data.length - k);
				o.write(n);
				o.write(data, k, n);
			}
			o.write(0);
		}
		o.write(0x3b);
		return o.toByteArray();
	}

	/**
	 * LZW codes of 3 bits for a run of one colour index: a clear code before every two pixels
	 * keeps the table from growing, so no code ever needs a wider width.
	 */
	private static byte[] lzwSolid(int index, int pixels) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		int acc = 0, bits = 0;
		int n = 0;
		while (n < pixels) {
			int[] codes = n + 1 < pixels ? new int[] { 4, index, index } : new int[] { 4, index };
			n += codes.length - 1;
			for (int c : codes) {
				acc |= c << bits;
				bits += 3;
				while (bits >= 8) {
					o.write(acc & 0xff);
					acc >>>= 8;
					bits -= 8;
				}
			}
		}
		acc |= 5 << bits; // end of information
		bits += 3;
		while (bits > 0) {
			o.write(acc & 0xff);
			acc >>>= 8;
			bits -= 8;
		}
		return o.toByteArray();
	}

	private static void le16(ByteArrayOutputStream o, int v) {
		o.write(v & 0xff);
		o.write(v >> 8 & 0xff);
	}

	private static void le32(ByteArrayOutputStream o, int v) {
		le16(o, v & 0xffff);
		le16(o, v >>> 16);
	}

	/** A silent 8 kHz 8-bit mono WAV of the given number of samples. */
	static byte[] wav(int samples) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
		le32(o, 36 + samples);
		o.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
		le32(o, 16);
		le16(o, 1);
		le16(o, 1);
		le32(o, 8000);
		le32(o, 8000);
		le16(o, 1);
		le16(o, 8);
		o.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
		le32(o, samples);
		for (int k = 0; k < samples; k++) o.write(128);
		return o.toByteArray();
	}

	/**
	 * The p2f 1.1 page bundle: 4 reserved bytes, version 1.1, the image length (little-endian),
	 * the image, then a count of sounds each with its length and bytes.
	 */
	static byte[] bundle(byte[] image, byte[]... sounds) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.writeBytes(new byte[] { 'P', '2', 'F', 0, 1, 1 });
		le32(o, image.length);
		o.writeBytes(image);
		o.write(sounds.length);
		for (byte[] s : sounds) {
			le32(o, s.length);
			o.writeBytes(s);
		}
		return o.toByteArray();
	}
}

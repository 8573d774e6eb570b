package com.torsavel.vcomic.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {
	
	public static InputStream newInputStream(byte[] bytes) {
		return new ByteArrayInputStream(bytes);
	}

	/**
	 * Reads to end of stream without closing it. ISO-8859-1 maps each byte to one char, so the
	 * bytes round-trip unchanged.
	 */
	public static String readToString(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] cache = new byte[4096];
		int listsize = 0;

		while ((listsize = in.read(cache, 0, cache.length)) != -1) { 
			bos.write(cache, 0, listsize);
		}
		
		return new String(bos.toByteArray(), "ISO-8859-1");
	}
	
	public static String readBytesToString(byte[] bytes) throws IOException {
		InputStream in = newInputStream(bytes);
		return readToString(in);
	}
}

/*
 * Wraps byte arrays as streams and reads whole streams into UTF-8 strings; readBytesToString
 * chains the two.
 */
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
	 * Reads to end of stream without closing it and decodes the bytes as UTF-8.
	 */
	public static String readToString(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] cache = new byte[4096];
		int listsize = 0;

		while ((listsize = in.read(cache, 0, cache.length)) != -1) { 
			// Appends only the count just read, so a short final chunk adds no stale bytes from
			// the 4096-byte buffer.
			bos.write(cache, 0, listsize);
		}
		
		return new String(bos.toByteArray(), "UTF-8");
	}
	
	public static String readBytesToString(byte[] bytes) throws IOException {
		InputStream in = newInputStream(bytes);
		return readToString(in);
	}
}

package com.cyrolin.p2f.cartoon;

import android.app.Activity;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Stores page images and sounds by file name in one directory, "cartoon" under the app's cache
 * directory. The directory is held statically, set by the player's activity (or else the first
 * Context seen), so getDirectory needs none. A name starting with "/" is an absolute file and is
 * used as it is.
 */
public class CartoonFileStore {
	private static String directory = null;

	public CartoonFileStore(Activity activity) {
		directory = null;
		getDir(activity);
	}

	private static File getDir(Context context) {
		if (directory == null && context != null) {
			File dir = new File(context.getCacheDir(), "cartoon");
			dir.mkdirs();
			directory = dir.getAbsolutePath();
		}
		return directory == null ? null : new File(directory);
	}

	private static File getFile(Context context, String name) {
		if (name.startsWith("/")) {
			return new File(name);
		}
		File dir = getDir(context);
		if (dir == null) {
			throw new IllegalStateException("no cartoon directory");
		}
		return new File(dir, name);
	}

	public static String getDirectory() {
		return directory;
	}

	/**
	 * False for a null name or before any directory is known.
	 */
	public static boolean exists(Context context, String name) {
		if (name == null || (!name.startsWith("/") && getDir(context) == null)) {
			return false;
		}
		return getFile(context, name).isFile();
	}

	public static byte[] readFile(Context context, String name) throws Exception {
		InputStream in = new FileInputStream(getFile(context, name));
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * Reads an absolute file; null when it cannot be read.
	 */
	public static byte[] readAltFile(Context context, String absPath) {
		if (absPath == null) {
			return null;
		}
		try {
			return readFile(context, new File(absPath).getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void writeFile(Context context, String name, byte[] data) throws Exception {
		File file = getFile(context, name);
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	/**
	 * Deletes every stored file; the directory stays.
	 */
	public static void clearFiles(Context context) {
		File dir = getDir(context);
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			files[i].delete();
		}
	}
}

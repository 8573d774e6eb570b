package com.cyrolin.p2f.cartoon;

import android.app.Activity;

import java.io.File;
import java.util.Vector;

/**
 * A bounded list of stored file paths, oldest first. When the caller finds it full it evicts the
 * oldest entry, which also deletes that file. The primary flag tells which of the inner player's
 * two caches an entry comes from; both are kept alike.
 */
public class FileCache {
	private static final int MAX_FILES = 20;
	private Activity activity;
	private Vector paths = new Vector();

	public FileCache(Activity activity) {
		this.activity = activity;
	}

	public boolean isFull() {
		return paths.size() >= MAX_FILES;
	}

	public void evictOldest() {
		if (paths.size() > 0) {
			String path = (String) paths.remove(0);
			new File(path).delete();
		}
	}

	public void add(String path, boolean primary) {
		if (path != null && !paths.contains(path)) {
			paths.add(path);
		}
	}

	public void clear() {
		paths.removeAllElements();
	}
}

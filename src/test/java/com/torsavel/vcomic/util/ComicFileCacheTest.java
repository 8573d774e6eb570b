/*
 * Checks ComicFileCache with external storage reported as mounted, under a plain Application. A
 * second save of the same key with an empty byte array keeps the first body, and a key never saved
 * reads back as null.
 */
package com.torsavel.vcomic.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ComicFileCacheTest {

	@Test
	public void cachedListIsReadBackAndEmptyDataKeepsIt() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ComicFileCache cache = ComicFileCache.getInstance(null);
		byte[] body = "{\"code\":1}".getBytes();
		cache.saveCacheFile("home_0", body, false);
		// The empty save must not overwrite the earlier file, so reading the key still returns the
		// first body.
		cache.saveCacheFile("home_0", new byte[0], false);
		assertArrayEquals(body, ComicFileCache.readCacheBytes("home_0", false));
		assertNull(ComicFileCache.readCacheBytes("home_1", true));
	}
}

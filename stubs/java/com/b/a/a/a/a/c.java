// Adapter for universal-image-loader under the obfuscated names the code calls: the unlimited
// disc cache in a directory (UIL's UnlimitedDiskCache).
package com.b.a.a.a.a;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;

import java.io.File;

public class c extends UnlimitedDiskCache {

	public c(File cacheDir) {
		super(cacheDir);
	}
}

// Adapter for universal-image-loader under the obfuscated names the code calls: the LRU memory
// cache (UIL's LruMemoryCache), size in bytes.
package com.b.a.a.b.a;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

public class c extends LruMemoryCache implements com.b.a.a.b.c {

	public c(int maxSize) {
		super(maxSize);
	}
}

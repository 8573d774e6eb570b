// Adapter for universal-image-loader under the obfuscated names the code calls: the size-limited
// memory cache for old platforms (UIL's LRULimitedMemoryCache), size in bytes.
package com.b.a.a.b.a;

import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;

public class b extends LRULimitedMemoryCache implements com.b.a.a.b.c {

	public b(int sizeLimit) {
		super(sizeLimit);
	}
}

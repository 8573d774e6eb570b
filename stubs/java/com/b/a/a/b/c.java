// Adapter for universal-image-loader under the obfuscated names the code calls: the memory cache
// type (UIL's MemoryCache).
package com.b.a.a.b;

public interface c extends com.nostra13.universalimageloader.cache.memory.MemoryCache {
}

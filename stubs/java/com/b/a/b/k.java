// Adapter for universal-image-loader under the obfuscated names the code calls: the loader
// configuration builder (UIL's ImageLoaderConfiguration.Builder).
package com.b.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class k {

	private final ImageLoaderConfiguration.Builder builder;

	public k(Context context) {
		builder = new ImageLoaderConfiguration.Builder(context);
	}

	public k b(int threadPriority) {
		builder.threadPriority(threadPriority);
		return this;
	}

	public k a(com.b.a.a.b.c memoryCache) {
		builder.memoryCache(memoryCache);
		return this;
	}

	public k a(int threadPoolSize) {
		builder.threadPoolSize(threadPoolSize);
		return this;
	}

	/** Keeps one size of each image in the memory cache. */
	public k a() {
		builder.denyCacheImageMultipleSizesInMemory();
		return this;
	}

	public k a(com.b.a.a.a.b.c fileNameGenerator) {
		builder.diskCacheFileNameGenerator(fileNameGenerator);
		return this;
	}

	public k a(com.b.a.b.a.j order) {
		builder.tasksProcessingOrder(order.type);
		return this;
	}

	public k a(com.b.a.a.a.a.c discCache) {
		builder.diskCache(discCache);
		return this;
	}

	public j b() {
		return new j(builder.build());
	}
}

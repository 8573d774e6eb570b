// Adapter for universal-image-loader under the obfuscated names the code calls: the display
// options builder (UIL's DisplayImageOptions.Builder).
package com.b.a.b;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

public class e {

	private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

	/** Image shown while loading. */
	public e a(int imageRes) {
		builder.showImageOnLoading(imageRes);
		return this;
	}

	/** Image shown for an empty or null URI. */
	public e b(int imageRes) {
		builder.showImageForEmptyUri(imageRes);
		return this;
	}

	/** Image shown when loading fails. */
	public e c(int imageRes) {
		builder.showImageOnFail(imageRes);
		return this;
	}

	/** Keeps loaded bitmaps in the memory cache. */
	public e a() {
		builder.cacheInMemory(true);
		return this;
	}

	/** Keeps downloaded images in the disc cache. */
	public e b() {
		builder.cacheOnDisk(true);
		return this;
	}

	public e a(com.b.a.b.a.e scaleType) {
		builder.imageScaleType(scaleType.type);
		return this;
	}

	public e a(BitmapDisplayer displayer) {
		builder.displayer(displayer);
		return this;
	}

	public d_2 c() {
		return new d_2(builder.build());
	}
}

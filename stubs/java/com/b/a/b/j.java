// Adapter for universal-image-loader under the obfuscated names the code calls: the loader
// configuration (UIL's ImageLoaderConfiguration), built by com.b.a.b.k.
package com.b.a.b;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class j {

	final ImageLoaderConfiguration configuration;

	j(ImageLoaderConfiguration configuration) {
		this.configuration = configuration;
	}
}

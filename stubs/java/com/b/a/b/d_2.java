// Adapter for universal-image-loader under the obfuscated names the code calls: display options
// (UIL's DisplayImageOptions), built by com.b.a.b.e.
package com.b.a.b;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class d_2 {

	final DisplayImageOptions options;

	d_2(DisplayImageOptions options) {
		this.options = options;
	}
}

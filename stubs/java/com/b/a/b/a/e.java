// Adapter for universal-image-loader under the obfuscated names the code calls: how a bitmap is
// scaled down while decoding (UIL's ImageScaleType).
package com.b.a.b.a;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public enum e {
	IN_SAMPLE_INT(ImageScaleType.IN_SAMPLE_INT), IN_SAMPLE_POWER_WIDTH_2(ImageScaleType.IN_SAMPLE_POWER_OF_2);

	public final ImageScaleType type;

	e(ImageScaleType type) {
		this.type = type;
	}
}

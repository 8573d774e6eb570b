// Adapter for universal-image-loader under the obfuscated names the code calls: the fade-in
// displayer (UIL's FadeInBitmapDisplayer).
package com.b.a.b.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class b extends FadeInBitmapDisplayer {

	public b(int durationMillis) {
		super(durationMillis);
	}

	/** Fades the view in over the given time. */
	public static void a(ImageView imageView, int durationMillis) {
		animate(imageView, durationMillis);
	}
}

// Adapter for universal-image-loader under the obfuscated names the code calls: a bitmap
// processor (UIL's BitmapProcessor).
package com.b.a.b.d;

import android.graphics.Bitmap;

public interface a {

	Bitmap a(Bitmap bitmap);
}

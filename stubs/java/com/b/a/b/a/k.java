// Adapter for universal-image-loader under the obfuscated names the code calls: the listener with
// empty callbacks to override (UIL's SimpleImageLoadingListener).
package com.b.a.b.a;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

public class k implements d {

	public void a(String imageUri, View view) {
	}

	public void a(String imageUri, View view, Bitmap loadedImage) {
	}

	public void a(String imageUri, View view, a_2 failReason) {
	}

	public void b(String imageUri, View view) {
	}

	public void a(Handler handler, String imageUri, View view, int current, int total, boolean live) {
	}
}

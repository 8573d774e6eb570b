// Adapter for universal-image-loader under the obfuscated names the code calls: the image loading
// listener (UIL's ImageLoadingListener with its progress listener).
package com.b.a.b.a;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

public interface d {

	/** Loading started. */
	void a(String imageUri, View view);

	/** Loading complete. */
	void a(String imageUri, View view, Bitmap loadedImage);

	/** Loading failed. */
	void a(String imageUri, View view, a_2 failReason);

	/** Loading cancelled. */
	void b(String imageUri, View view);

	/** Download progress; with live set, current counts bytes out of total. */
	void a(Handler handler, String imageUri, View view, int current, int total, boolean live);
}

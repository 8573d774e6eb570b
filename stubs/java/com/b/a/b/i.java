// Adapter for universal-image-loader under the obfuscated names the code calls: the image loader
// (UIL's ImageLoader), which downloads, decodes, caches and sets bitmaps into image views.
package com.b.a.b;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public class i extends ImageLoader {

	private static volatile i instance;

	protected i() {
	}

	/** The one loader of the process. */
	public static i a() {
		if (instance == null) {
			synchronized (i.class) {
				if (instance == null) {
					instance = new i();
				}
			}
		}
		return instance;
	}

	public void a(String uri, ImageView imageView, d_2 options) {
		displayImage(uri, imageView, options);
	}

	public void a(String uri, ImageView imageView, d_2 options, com.b.a.b.a.d listener) {
		Relay relay = listener == null ? null : new Relay(listener);
		displayImage(uri, imageView, options == null ? null : options.options, relay, relay);
	}

	public void displayImage(String uri, ImageView imageView, d_2 options) {
		displayImage(uri, imageView, options == null ? null : options.options);
	}

	/** Hands UIL's callbacks on to the code's listener. */
	private static class Relay implements ImageLoadingListener, ImageLoadingProgressListener {

		private final com.b.a.b.a.d listener;
		private Handler handler;

		Relay(com.b.a.b.a.d listener) {
			this.listener = listener;
		}

		public void onLoadingStarted(String imageUri, View view) {
			listener.a(imageUri, view);
		}

		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			listener.a(imageUri, view, new com.b.a.b.a.a_2(failReason));
		}

		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			listener.a(imageUri, view, loadedImage);
		}

		public void onLoadingCancelled(String imageUri, View view) {
			listener.b(imageUri, view);
		}

		public void onProgressUpdate(String imageUri, View view, int current, int total) {
			if (handler == null) {
				handler = new Handler(Looper.getMainLooper());
			}
			listener.a(handler, imageUri, view, current, total, true);
		}
	}
}

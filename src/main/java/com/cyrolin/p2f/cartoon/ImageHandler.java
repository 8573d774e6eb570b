package com.cyrolin.p2f.cartoon;

import android.os.Handler;

/**
 * Handler of a newsImageView, bound to the looper of the thread that builds the view. Nothing is
 * sent to it, so it adds no message handling.
 */
class ImageHandler extends Handler {
	private final newsImageView view;

	ImageHandler(newsImageView view) {
		this.view = view;
	}
}

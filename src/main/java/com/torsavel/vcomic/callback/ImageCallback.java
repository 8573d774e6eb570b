/*
 * Notifies a listener when one of three things has loaded: a drawable for an ImageView, a view at
 * a list position, or a GIF's byte buffer. The drawable and view calls also pass their display
 * options.
 */
package com.torsavel.vcomic.callback;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.ant.liao.GifView;
import com.torsavel.vcomic.image.DisplayOptions;

public interface ImageCallback {
	void onImageLoaded(Drawable drawable, ImageView imageView, String url, boolean isLocal,
			DisplayOptions options);

	void onViewLoaded(View view, int position, DisplayOptions options);
	void onGifLoaded(GifView view, String url, byte[] buffer);
}

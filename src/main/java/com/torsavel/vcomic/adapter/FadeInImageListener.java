/*
 * Fades in a loaded image over 150 ms only the first time its URI is displayed; later loads of the
 * same URI appear without animation.
 */
package com.torsavel.vcomic.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

class FadeInImageListener extends SimpleImageLoadingListener {

	/**
	 * Static, so the record is shared by every instance of this listener and lasts as long as the
	 * class; entries are never removed.
	 */
	static final List displayedUrls = Collections.synchronizedList(new LinkedList());

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null) {
			ImageView imageView = (ImageView) view;
			boolean firstDisplay = !displayedUrls.contains(imageUri);
			if (firstDisplay) {
				FadeInBitmapDisplayer.animate(imageView, 150);
				displayedUrls.add(imageUri);
			}
		}
	}
}

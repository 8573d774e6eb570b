/*
 * Fades an image in only the first time its URI completes loading. Repeat loads of that URI appear
 * without animation.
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

public class LoadedImageListener extends SimpleImageLoadingListener {

  /**
   * Static, so the record spans every listener instance for the life of the process. It is wrapped
   * as synchronized so that concurrent contains and add calls are serialized.
   */
  static final List loadedUrls = Collections.synchronizedList(new LinkedList());

  @Override
  public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

    if (loadedImage != null) {
      ImageView imageView = (ImageView) view;
      boolean firstDisplay = !loadedUrls.contains(imageUri);
      if (firstDisplay) {
        FadeInBitmapDisplayer.animate(imageView, 150);
        loadedUrls.add(imageUri);
      }
    }
  }
}

package com.torsavel.vcomic.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class LoadedImageListener extends com.b.a.b.a.k {

  /**
   * Shared by all instances and never trimmed. A URI gets the 150 call only on its first non-null
   * load.
   */
  static final List loadedUrls = Collections.synchronizedList(new LinkedList());

  @Override
  public void a(String imageUri, View view, Bitmap loadedImage) {

    if (loadedImage != null) {
      ImageView imageView = (ImageView) view;
      boolean firstDisplay = !loadedUrls.contains(imageUri);
      if (firstDisplay) {
        com.b.a.b.b.b.a(imageView, 150);
        loadedUrls.add(imageUri);
      }
    }
  }
}

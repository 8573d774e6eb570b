/*
 * Applies image results on the Looper this handler was built on. Code 1 carries {ImageView,
 * Drawable, DisplayOptions} for ImageLoader.applyDrawable. Code 26 carries {view, resource id,
 * options} and sets the id as image source or background. Other codes do nothing.
 */
package com.torsavel.vcomic.adapter;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.torsavel.vcomic.image.DisplayOptions;
import com.torsavel.vcomic.image.DisplayTarget;
import com.torsavel.vcomic.image.ImageLoader;

public class ImageHandler extends Handler {
  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
      case 1: {
        Object[] obj = (Object[]) msg.obj;
        ImageView iv = (ImageView) obj[0];
        Drawable d = (Drawable) obj[1];
        DisplayOptions options = (DisplayOptions) obj[2];
        ImageLoader.applyDrawable(iv, d, options);
        break;
      }
      case 26: {
        Object[] obj = (Object[]) msg.obj;
        ImageView iv = (ImageView) obj[0];
        int imgId = (Integer) obj[1];
        DisplayOptions options = (DisplayOptions) obj[2];
        // A target other than SRC or BACKGROUND leaves the view unchanged.
        if (options.target == DisplayTarget.SRC) {
          iv.setImageResource(imgId);
        } else if (options.target == DisplayTarget.BACKGROUND) {
          iv.setBackgroundResource(imgId);
        }
        break;
      }
    }

    super.handleMessage(msg);
  }

}

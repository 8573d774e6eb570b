/*
 * List adapter with no items of its own that holds image display settings and routes loader
 * results to views. Loader callbacks arrive through the ImageCallback methods. Asynchronous
 * results are posted to the ImageHandler made at construction, and synchronous ones are applied at
 * once. The theme getters build options from resource ids in activity.themeManager and rebuild
 * only when the tracked id changes.
 */
package com.torsavel.vcomic.adapter;

import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ant.liao.GifView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.torsavel.vcomic.BaseActivity;
import com.torsavel.vcomic.R;
import com.torsavel.vcomic.image.DisplayOptions;
import com.torsavel.vcomic.image.ImageLoader;
import com.torsavel.vcomic.callback.ImageCallback;

public class ComicImageAdapter extends BaseAdapter implements ImageCallback {

  /**
   * Created with no Looper argument, so it posts to the Looper of the thread that builds the
   * adapter, and that thread must have one.
   */
  protected ImageHandler messageHandler;
  protected ImageLoadingListener loadListener;

  protected BaseActivity activity;
  /**
   * Built in the constructor. The loading icon stands in while loading, for an empty URI and on
   * failure, and results are cached in memory and on disk.
   */
  protected DisplayImageOptions defaultOptions;
  protected DisplayImageOptions thumbOptions;
  protected DisplayImageOptions coverOptions;
  protected DisplayImageOptions bannerOptions;


  private DisplayImageOptions avatarOptions;

  protected int displayType = 1001;

  /**
   * These hold the resource id each cached options object was built from. They start at 0, and a
   * null options field forces the first build anyway.
   */
  private int cachedThumbLevel;
  private int cachedCoverLevel;
  private int cachedBannerLevel;

  public ComicImageAdapter() {
    defaultOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.icon_loading)
        .showImageForEmptyUri(R.drawable.icon_loading)
        .showImageOnFail(R.drawable.icon_loading)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build();

    if (messageHandler == null) {
      messageHandler = new ImageHandler();
      loadListener = new LoadedImageListener();
    }
  }

  /**
   * When isAsync is true, the update is posted as code 1 with the array order {view, drawable,
   * options} that ImageHandler's case 1 unpacks, so both sides must change together. Otherwise the
   * drawable is applied on the calling thread.
   */
  @Override
  public void onImageLoaded(Drawable d, ImageView iv, String imgUrl, boolean isAsync, DisplayOptions options) {
    if (isAsync) {
      Message msg = new Message();
      msg.what = 1;
      msg.obj = new Object[]{iv, d, options};
      messageHandler.sendMessage(msg);
    } else {
      ImageLoader.applyDrawable(iv, d, options);
    }
  }

  /**
   * Always posts, as code 26 with {view, resource id, options}. ImageHandler casts the view to
   * ImageView, so v must be one.
   */
  @Override
  public void onViewLoaded(View v, int imgId, DisplayOptions options) {
    Message msg = new Message();
    msg.what = 26;
    msg.obj = new Object[]{v, imgId, options};
    messageHandler.sendMessage(msg);
  }

  @Override
  public void onGifLoaded(GifView iv, String imgUrl, byte[] bytes) {
  }

  public void setDisplayType(int type) {
    displayType = type;
  }

  public int getDisplayType() {
    return displayType;
  }

  protected DisplayImageOptions getThumbOptions() {
    // This needs activity to be set. The getters below return null instead. A theme switch changes
    // icImgVerticalDefaultEdgeRes and forces a rebuild.
    if (thumbOptions == null || cachedThumbLevel != activity.themeManager.icImgVerticalDefaultEdgeRes) {
      cachedThumbLevel = activity.themeManager.icImgVerticalDefaultEdgeRes;
      thumbOptions = new DisplayImageOptions.Builder()
          .showImageOnLoading(activity.themeManager.icImgVerticalDefaultEdgeRes).showImageForEmptyUri(activity.themeManager.icImgVerticalErrorEdgeRes)
          .showImageOnFail(activity.themeManager.icImgVerticalErrorEdgeRes)
          .imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true).cacheOnDisk(true).build();
    }
    return thumbOptions;
  }

  /**
   * Returns null without an activity. Only the default resource id is tracked, so a theme change
   * to the error resource alone reuses the old options. Example: if the id moves from A to B, the
   * cached A differs from B and the options are rebuilt.
   */
  protected DisplayImageOptions getCoverOptions() {
    if (activity == null) return null;
    if (coverOptions == null || cachedCoverLevel != activity.themeManager.icImgHorizontalDefaultEdgeRes) {
      cachedCoverLevel = activity.themeManager.icImgHorizontalDefaultEdgeRes;
      coverOptions = new DisplayImageOptions.Builder()
          .showImageOnLoading(activity.themeManager.icImgHorizontalDefaultEdgeRes).showImageForEmptyUri(activity.themeManager.icImgHorizontalErrorEdgeRes)
          .showImageOnFail(activity.themeManager.icImgHorizontalErrorEdgeRes)
          .imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true).cacheOnDisk(true).build();
    }
    return coverOptions;
  }

  /**
   * Same rule as getCoverOptions, keyed on the header default resource id.
   */
  protected DisplayImageOptions getBannerOptions() {
    if (activity == null) return null;
    if (bannerOptions == null || cachedBannerLevel != activity.themeManager.icImgHorizontalHeaderDefaultEdgeRes) {
      cachedBannerLevel = activity.themeManager.icImgHorizontalHeaderDefaultEdgeRes;
      bannerOptions = new DisplayImageOptions.Builder()
          .showImageOnLoading(activity.themeManager.icImgHorizontalHeaderDefaultEdgeRes).showImageForEmptyUri(activity.themeManager.icImgHorizontalHeaderErrorEdgeRes)
          .showImageOnFail(activity.themeManager.icImgHorizontalHeaderErrorEdgeRes)
          .imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true).cacheOnDisk(true).build();
    }
    return bannerOptions;
  }

  public int scrollState = 0;

  /**
   * The list is empty: with a count of 0, the list asks for no item or view.
   */
  @Override
  public int getCount() {
    return 0;
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    return null;
  }

  /**
   * Built once and kept for the adapter's life. Unlike the theme getters, it never rebuilds and
   * needs no activity. Images fade in over 150 ms.
   */
  protected DisplayImageOptions getAvatarOptions() {
    if (avatarOptions == null) {
      avatarOptions = new DisplayImageOptions.Builder()
          .showImageOnLoading(R.drawable.face_avatar_bg)
          .showImageForEmptyUri(R.drawable.result_default)
          .showImageOnFail(R.drawable.result_default)
          .displayer(new FadeInBitmapDisplayer(150))
          .cacheInMemory(true).cacheOnDisk(true).build();
    }
    return avatarOptions;
  }


}

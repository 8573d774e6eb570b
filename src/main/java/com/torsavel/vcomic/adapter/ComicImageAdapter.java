package com.torsavel.vcomic.adapter;

import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ant.liao.GifView;
import com.b.a.b.d_2;
import com.torsavel.vcomic.BaseActivity;
import com.torsavel.vcomic.R;
import com.torsavel.vcomic.image.DisplayOptions;
import com.torsavel.vcomic.image.ImageLoader;
import com.torsavel.vcomic.callback.ImageCallback;

/**
 * Base image adapter. It returns no rows and no views, so subclasses supply the data. Asynchronous
 * image results are routed through ImageHandler.
 */
public class ComicImageAdapter extends BaseAdapter implements ImageCallback {

  protected ImageHandler messageHandler;
  protected com.b.a.b.a.d loadListener;

  protected BaseActivity activity;
  protected d_2 defaultOptions;
  protected d_2 thumbOptions;
  protected d_2 coverOptions;
  protected d_2 bannerOptions;


  private d_2 avatarOptions;

  protected int displayType = 1001;

  /**
   * These record the theme resource each options object was built from. When the resource changes,
   * the object is rebuilt on the next get.
   */
  private int cachedThumbLevel;
  private int cachedCoverLevel;
  private int cachedBannerLevel;

  public ComicImageAdapter() {
    defaultOptions = new com.b.a.b.e()
        .a(R.drawable.icon_loading)
        .b(R.drawable.icon_loading)
        .c(R.drawable.icon_loading)
        .a()
        .b()
        .c();

    // The handler binds to the looper of the constructing thread. Without a Looper, constructing
    // the adapter throws.
    if (messageHandler == null) {
      messageHandler = new ImageHandler();
      loadListener = new LoadedImageListener();
    }
  }

  @Override
  public void onImageLoaded(Drawable d, ImageView iv, String imgUrl, boolean isAsync, DisplayOptions options) {
    // Asynchronous results are posted so the view is changed on the handler's thread. Synchronous
    // results are applied at once.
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
   * This is always posted, even on the handler's own thread, so the resource is set on a later
   * loop pass.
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

  protected d_2 getThumbOptions() {
    // This needs activity to be set. The getters below return null instead. A theme switch changes
    // listItemBgRes and forces a rebuild.
    if (thumbOptions == null || cachedThumbLevel != activity.themeManager.listItemBgRes) {
      cachedThumbLevel = activity.themeManager.listItemBgRes;
      thumbOptions = new com.b.a.b.e()
          .a(activity.themeManager.listItemBgRes).b(activity.themeManager.gridItemBgRes)
          .c(activity.themeManager.gridItemBgRes)
          .a(com.b.a.b.a.e.IN_SAMPLE_INT).a().b().c();
    }
    return thumbOptions;
  }

  protected d_2 getCoverOptions() {
    // Returns null until activity is set.
    if (activity == null) return null;
    if (coverOptions == null || cachedCoverLevel != activity.themeManager.toastBgRes) {
      cachedCoverLevel = activity.themeManager.toastBgRes;
      coverOptions = new com.b.a.b.e()
          .a(activity.themeManager.toastBgRes).b(activity.themeManager.snackbarBgRes)
          .c(activity.themeManager.snackbarBgRes)
          .a(com.b.a.b.a.e.IN_SAMPLE_INT).a().b().c();
    }
    return coverOptions;
  }

  protected d_2 getBannerOptions() {
    if (activity == null) return null;
    if (bannerOptions == null || cachedBannerLevel != activity.themeManager.dialogBgRes) {
      cachedBannerLevel = activity.themeManager.dialogBgRes;
      bannerOptions = new com.b.a.b.e()
          .a(activity.themeManager.dialogBgRes).b(activity.themeManager.menuBgRes)
          .c(activity.themeManager.menuBgRes)
          .a(com.b.a.b.a.e.IN_SAMPLE_INT).a().b().c();
    }
    return bannerOptions;
  }

  public int scrollState = 0;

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
   * Built once and never rebuilt, so it does not follow theme changes.
   */
  protected d_2 getAvatarOptions() {
    if (avatarOptions == null) {
      avatarOptions = new com.b.a.b.e()
          .a(R.drawable.face_avatar_bg)
          .b(R.drawable.result_default)
          .c(R.drawable.result_default)
          .a(new com.b.a.b.b.b(150))
          .a().b().c();
    }
    return avatarOptions;
  }


}

/*
 * Shows one GIF on its own screen: onCreate reads the URL, optional preview bytes and a
 * downloading flag from the intent, then shows either a progress bar or a still preview while
 * ImageLoader loads the GIF into gifView with this activity as its callback. When onGifLoaded
 * delivers the bytes, they are kept in gifData and handed to the view, and a delayed message 24
 * makes handleMessage hide the loading layout, show the animation and enable saving. A failed load
 * ends in onViewLoaded, which toasts and finishes. The save button writes gifData to the comic
 * save directory and registers the file with the media store.
 */
package com.torsavel.vcomic;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.torsavel.vcomic.callback.ImageCallback;
import com.torsavel.vcomic.image.DisplayOptions;
import com.torsavel.vcomic.image.HttpRequest;
import com.torsavel.vcomic.image.ImageLoader;
import com.torsavel.vcomic.image.RequestManager;
import com.torsavel.vcomic.util.ComicFileCache;
import com.torsavel.vcomic.util.ToastHelper;

import java.io.ByteArrayInputStream;

public class GifPlayActivity extends BaseActivity implements
		View.OnClickListener, ImageCallback {

	private String gifUrl;

	/**
	 * Holds the preview bytes from the intent at first; onGifLoaded replaces them with the
	 * downloaded GIF, and the save action writes whatever this holds.
	 */
	private byte[] gifData;

	private GifView gifView;

	private View loadingLayout;
	private ImageView previewImage, iconImage;
	private ProgressBar progressBar;

	private ImageView backButton,saveButton;

	/**
	 * Set from the intent extra stateDLing, defaulting to true: true shows the progress bar, false
	 * decodes gifData into a still preview.
	 */
	private boolean downloading = true;

	private View placeholderView;

	private void readIntent(Intent intent) {
		if (intent != null) {
			gifUrl = intent.getStringExtra("gifUrl");
			gifData = intent.getByteArrayExtra("gifData");
			downloading = intent.getBooleanExtra("stateDLing", true);
		}
	}

	private void initManagers() {
		headerView = findViewById(R.id.header);
		backButton = (ImageView)headerView.findViewById(R.id.icon1);
		saveButton = (ImageView)headerView.findViewById(R.id.icon2);

		gifView = (GifView) findViewById(R.id.gif);
		loadingLayout = findViewById(R.id.loading_layout);
		placeholderView = findViewById(R.id.gif_placeholder);
		placeholderView.setVisibility(View.GONE);
		previewImage = (ImageView) loadingLayout
				.findViewById(R.id.image_content);
		iconImage = (ImageView) loadingLayout.findViewById(R.id.image_icon);
		progressBar = (ProgressBar) loadingLayout.findViewById(R.id.progress);
	}

	/**
	 * Puts the loading layout in its first state and starts the GIF load. Save is disabled here
	 * and only re-enabled by message 24 in handleMessage, which is sent after onGifLoaded has
	 * stored the bytes, so the button stays off until gifData holds the downloaded GIF.
	 */
	private void syncVersionCode() {
		saveButton.setEnabled(false);
		if (downloading) {
			previewImage.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.INVISIBLE);
			previewImage.setVisibility(View.VISIBLE);
			if (gifData != null) {
				// A preview that fails to decode is ignored, leaving the preview image blank while
				// the real GIF loads.
				try {
					ByteArrayInputStream inStream = new ByteArrayInputStream(
							gifData);
					BitmapDrawable bd = new BitmapDrawable(inStream);
					previewImage.setImageDrawable(bd);
				} catch (Exception e) {
					
				}
			}
		}
		ImageLoader.getInstance().displayGif(this, gifView, gifUrl, this);
	}

	/**
	 * Binds both header buttons to onClick.
	 */
	private void uploadOfflineHistory() {
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
	}

	/**
	 * Does nothing; this screen reacts only to onGifLoaded and onViewLoaded.
	 */
	@Override
	public void onImageLoaded(Drawable d, ImageView view, String url,
			boolean syncmemory, DisplayOptions options) {

	}

	@Override
	void handleMessage(Message msg) {
		switch (msg.what) {
		// GIF 数据已加载，显示动画
		case 24:
			loadingLayout.setVisibility(View.GONE);
			gifView.setVisibility(View.VISIBLE);
			saveButton.setEnabled(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onViewLoaded(View view, int result,
							 DisplayOptions options) {
		// A failed load closes the screen. The toast depends on whether any network is available;
		// it is posted to the UI thread, since the loader calls this from its own thread.
		if (!isFinishing()) {
			if (RequestManager.getNetworkType(this) == HttpRequest.MODE_DEFAULT) {
				ToastHelper.getInstance(this).showResId(
						R.string.network_error_hint, false);
			} else {
				ToastHelper.getInstance(this).showResId(
						R.string.load_failed_hint, false);
			}
			finish();
		}
	}

	@Override
	public void onGifLoaded(GifView view, String url, byte[] data) {
		// Ignored once the activity is finishing, so a late callback does not touch a closing
		// screen.
		if (!isFinishing()) {
			gifData = data;
			gifView.a(gifData);

			Message message = new Message();
			message.what = 24;
			// The swap from loading layout to animation is posted 0x1f4 ms (500 ms) later and runs
			// in handleMessage on the handler's thread.
			handler.sendMessageDelayed(message, 0x1f4);
		}
	}

	@Override
	protected void applyTheme() {
		// Re-skins only when the theme mode differs from the one last applied; onResume calls this
		// every time, so unchanged modes cost nothing.
		if (appliedTheme != themeManager.getMode()) {
			appliedTheme = themeManager.getMode();
			super.applyTheme();
			backButton.setImageResource(themeManager.backIconRes);
			saveButton.setImageResource(themeManager.saveIconRes);
			iconImage.setImageResource(themeManager.loadingIconRes);
			loadingLayout.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.icon1:
			finish();
			break;
		case R.id.icon2:
			{
				// The path is the save directory string followed directly by the file name, with
				// no separator added here.
				String fileName = ComicFileCache.extractFileName(gifUrl.trim(),false);
				String filePath=String.valueOf(ComicFileCache.getSaveDir())+fileName;
				if(ComicFileCache.writeCacheFile(filePath, gifData)){
					ContentResolver cr=getContentResolver();
					ContentValues cv=new ContentValues();
					// The row is put into MediaStore with the file path so galleries can list it.
					// The broadcast then asks the media scanner to scan the saved file.
					cv.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
					cv.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
					cv.put(MediaStore.Images.Media.DATA,filePath);
					cv.put(MediaStore.Images.Media.SIZE,gifData.length);
					cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.parse("file://"+filePath)));
					Toast.makeText(this, "保存图片成功("+filePath+")", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this, "保存图片失败", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// readIntent must run before syncVersionCode, which reads gifUrl, gifData and downloading,
		// and initManagers must find the views that both syncVersionCode and uploadOfflineHistory
		// use.
		rootView = layoutInflater.inflate(R.layout.a_gif_play, null);
		setContentView(rootView);
		readIntent(getIntent());
		initManagers();
		syncVersionCode();
		uploadOfflineHistory();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (gifView != null) {
			gifView.b();
		}
		// Drops the reference to the GIF bytes so they can be collected along with the activity.
		if (gifData != null) {
			gifData = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		applyTheme();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
}

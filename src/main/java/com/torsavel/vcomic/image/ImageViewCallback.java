/*
 * Handles the result of one image download started by ImageLoader.loadInternal. On error,
 * cancellation or a non-zero failedType it reports pos, the not-found resource, through
 * onViewLoaded, unless pos is -1. On a non-empty body it passes the bytes to
 * ImageLoader.onImageLoaded. That method gives them to the callback only if the view still carries
 * the same key, and caches them in memory. Since it returns false, the bytes are then saved to
 * ComicFileCache under the trimmed URL.
 */
package com.torsavel.vcomic.image;

import android.content.Context;
import android.widget.ImageView;

import com.torsavel.vcomic.callback.ImageCallback;
import com.torsavel.vcomic.util.ComicFileCache;

class ImageViewCallback implements RequestCallback {

	final ImageLoader loader;
	private ImageCallback callback;
	private ImageView imageView;
	private DisplayOptions dp;
	/**
	 * Resource id for a missing image; -1 means the callback is not told about failures.
	 */
	private int pos;
	private String url;
	private String key;
	private Context context;
	/**
	 * Receives ImageLoader's isRunningOnUi value and is passed to saveImage.
	 */
	private boolean cacheEnabled;

	ImageViewCallback(ImageLoader loader, int pos, ImageCallback callback, ImageView imageView, DisplayOptions dp, String url, String key, Context context, boolean cacheEnabled) {
		super();
		this.loader = loader;
		this.pos = pos;
		this.callback = callback;
		this.imageView = imageView;
		this.dp = dp;
		this.url = url;
		this.key = key;
		this.context = context;
		this.cacheEnabled = cacheEnabled;
	} 
	
	@Override
	public void onData(HttpLoader loader, HttpRequest request, byte[] data, byte failedType) {
	}

	@Override
	public boolean onStatus(HttpLoader loader, HttpRequest request, byte bstate) {
		return true;
	}

	@Override
	public void onError(HttpLoader loader, HttpRequest request, Throwable throwable) {
		if(pos != -1){
			callback.onViewLoaded(imageView, pos, dp);  
		}
	}

	@Override
	public boolean onComplete(HttpLoader loader, HttpRequest request, byte failedType, int code) {
		if (request == null || request.isCancelled() || failedType != 0) {
			if(pos != -1){
				callback.onViewLoaded(imageView, pos, dp); 
			}
			return false;
		}
		byte[] image = request.getData();
 		if (image != null && image.length > 0) {
 			if(!this.loader.onImageLoaded(image, imageView, url, callback, key, true, dp)){
 				// The file cache is keyed by the trimmed URL, while the memory cache uses the URL
 				// as given.
 				ComicFileCache.getInstance(context).saveImage(url.trim(), image, cacheEnabled);
 			}
		}
		return false;
	}
}

/*
 * Receives the result of one GIF download submitted by ImageLoader.displayGif and passes it to the
 * ImageCallback. Failure, cancellation or a non-zero failedType call onViewLoaded with -1 and null
 * options. A successful, non-empty body goes to onGifLoaded together with its URL. Unlike
 * ImageViewCallback it writes nothing to the file cache. onData ignores chunks and onStatus always
 * returns true, so only completion matters.
 */
package com.torsavel.vcomic.image;

import com.ant.liao.GifView;
import com.torsavel.vcomic.callback.ImageCallback;

class GifImageCallback implements RequestCallback {

	final ImageLoader loader;
	private GifView gifView;
	private ImageCallback callback;
	private String url;

	GifImageCallback(ImageLoader loader, ImageCallback callback, GifView gifView, String url) {
		super();
		this.loader = loader;
		this.callback = callback;
		this.gifView = gifView;
		this.url = url;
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
		if(callback != null){
			callback.onViewLoaded(gifView, -1, null); 
		}
	}

	@Override
	public boolean onComplete(HttpLoader loader, HttpRequest request, byte failedType, int code) {
		if (request == null || request.isCancelled() || failedType != 0) {
			if(callback != null){
				callback.onViewLoaded(gifView, -1, null); 
			}
			return false;
		}
		byte[] image = request.getData();
		if (image != null && image.length > 0) {
			if(callback != null){
				callback.onGifLoaded(gifView, url, image);
			}
		}  
		return false;
	}

}

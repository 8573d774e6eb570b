/*
 * Turns the result of an ImageLoadTask into a 64x64 thumbnail and sends the stored webpage share
 * to WeChat. Anything other than a decodable stream leads to a share with a null thumbnail, which
 * sendWebpageToWeChat replaces with the app icon.
 */
package com.torsavel.vcomic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.torsavel.play.comic.ResultCallback;

import java.io.IOException;
import java.io.InputStream;

/**
 * 加载结束后微信分享回调，将图片设置为分享图标
 */
class ImageShareCallback implements ResultCallback {
	private final Context context;
	private final String webpageUrl;
	private final String title;
	private final String description;
	private final boolean shareToTimeline;
	private final IWXAPIEventHandler eventHandler;

	ImageShareCallback(Context context,String webpageUrl,String title,String description,boolean shareToTimeline,
			IWXAPIEventHandler eventHandler) {
		this.context = context;
		this.webpageUrl = webpageUrl;
		this.title = title;
		this.description = description;
		this.shareToTimeline = shareToTimeline;
		this.eventHandler = eventHandler;
	}

	@Override
	public void onResult(Object result) {
		if (result instanceof InputStream) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			InputStream inputStream = (InputStream)result;
			// The stream is closed right after decoding, whether decoding worked or not; a failure
			// to close is ignored.
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
			try {
				inputStream.close();
			} catch (IOException e) {
			}
			if (bitmap != null) {
				// Squashes to 64x64 without keeping the aspect ratio. The original is recycled
				// only when a distinct copy came back, since createScaledBitmap can return the
				// same object.
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 64, 64, true);
				if (scaledBitmap != bitmap) bitmap.recycle();
				WeChatShare.sendWebpageToWeChat(context, webpageUrl, title, description, scaledBitmap, shareToTimeline, eventHandler);
			} else {
				WeChatShare.sendWebpageToWeChat(context, webpageUrl, title, description, null, shareToTimeline, eventHandler);
			}
		}else {
			WeChatShare.sendWebpageToWeChat(context, webpageUrl, title, description, null, shareToTimeline, eventHandler);
		} 
	}
}

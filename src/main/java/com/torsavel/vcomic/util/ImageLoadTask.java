/*
 * Opens an image stream off the main thread through WeChatShare.openImageStream, then hands the
 * stream to the callback on the main thread. The url field is what gets opened; the execute
 * arguments are not read. An IOException is printed and null is passed on instead.
 */
package com.torsavel.vcomic.util;

import android.content.Context;
import android.os.AsyncTask;

import com.torsavel.play.comic.ResultCallback;

import java.io.IOException;
import java.io.InputStream;

/**
* 异步加载图片，并与分享结合
*/
class ImageLoadTask extends AsyncTask{
	private final Context context;
	private final ResultCallback callback;
	private final String url;
	
	ImageLoadTask(Context context,String url,ResultCallback callback){
		this.context = context;
		this.url = url;
		this.callback = callback;
	}


	protected Object loadStream(String... params){
		InputStream inputStream = null;
		try {
			inputStream = WeChatShare.openImageStream(context,url);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputStream;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return loadStream((String[])params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (callback != null) {
			callback.onResult(result);
		}
	}
}

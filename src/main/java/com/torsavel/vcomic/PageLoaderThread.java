package com.torsavel.vcomic;

import android.os.Message;
import android.webkit.WebView;

import com.torsavel.vcomic.util.AppHelper;

/**
 * Checks off the UI thread that a page can be loaded, then hands the web view and URL to the
 * activity's handler as message 30. Without a network it sends 1002, without a URL 1001.
 */
class PageLoaderThread extends Thread {

	final WebActivity activity;
	private final WebView webView;
	private final String url;

	PageLoaderThread(WebActivity activity, WebView webView, String url) {
		this.activity = activity;
		this.webView = webView;
		this.url = url;
	}

	@Override
	public void run() {
		if (activity.destroyed) {
			return;
		}
		if (AppHelper.getNetworkType(activity) == 0) {
			activity.handler.sendEmptyMessage(1002);
		} else if (url == null || url.length() == 0) {
			activity.handler.sendEmptyMessage(1001);
		} else {
			Message msg = new Message();
			msg.what = 30;
			msg.obj = new Object[] { webView, url };
			activity.handler.sendMessage(msg);
		}
	}
}

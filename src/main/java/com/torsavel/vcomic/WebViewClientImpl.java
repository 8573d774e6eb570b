package com.torsavel.vcomic;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps WebActivity's loading state in step with the page: a started page shows the progress, a
 * finished one shows the page. Links are loaded through loadUrlInBackground, so .apk links go to
 * an outside app.
 */
class WebViewClientImpl extends WebViewClient {

	final WebActivity activity;

	WebViewClientImpl(WebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		activity.resetLoadingState();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (!activity.destroyed) {
			activity.showLoadedPage(view);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		activity.loadUrlInBackground(view, url);
		return true;
	}
}

/*
 * Runs one upload on its own thread through OpenApiClient.upload, passing the auth object and its
 * b("pic") value. It reports the returned string, or a thrown c, to the callback.
 */
package com.sina.weibo.openapi;

import com.sina.weibo.sdk.a.c;
import com.sina.weibo.sdk.auth.g;

class UploadThread extends Thread {

	private final g auth;
	private final UploadCallback callback;
	private final String text;
	private final String path;

	UploadThread(String text, String path, g auth,
			UploadCallback callback) {
		this.text = text;
		this.path = path;
		this.auth = auth;
		this.callback = callback;
	}
	
	@Override
	public void run() {
		try {
			String params = OpenApiClient.upload(text, path, auth, auth.b("pic"));
			// A null callback is allowed, and the result or error is then dropped; both callbacks
			// run on this worker thread.
			if (callback != null) {
				callback.onSuccess(params);
			}
		} catch (c e) {
			if (callback != null) {
				callback.onError(e);
			}
		}
	}
}

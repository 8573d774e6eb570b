/*
 * Starts a new UploadThread for each call, so upload returns at once and the result arrives
 * through the callback.
 */
package com.sina.weibo.openapi;

import com.sina.weibo.sdk.auth.g;

public class WeiboUploader {

	public static void upload(String text, g auth, String imagePath,
			UploadCallback callback) {
		(new UploadThread(text, imagePath, auth, callback)).start();
	}
}

package com.sina.weibo.openapi;

import com.sina.weibo.sdk.a.c;
import com.sina.weibo.sdk.auth.g;

/**
 * Weibo open API calls made on the caller's thread.
 */
public class OpenApiClient {

	/** Posts a status with a picture. */
	private static final String UPLOAD_URL = "https://api.weibo.com/2/statuses/upload.json";

	/**
	 * Posts status with the picture file picPath (when pic, the "pic" value of params, does not
	 * already name one) and returns the server's answer, the new status as JSON. Any failure
	 * throws c.
	 */
	public static String upload(String status, String picPath, g params, String pic) throws c {
		params.a("status", status);
		if (pic == null && picPath != null) {
			params.a("pic", picPath);
		}
		return a.request(UPLOAD_URL, params, "POST");
	}
}

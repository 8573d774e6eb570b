// Stand-in for the Sina Weibo SDK's WeiboException: a failed sign-in or API request.
package com.sina.weibo.sdk.a;

public class c extends RuntimeException {

	public c(String message) {
		super(message);
	}
}

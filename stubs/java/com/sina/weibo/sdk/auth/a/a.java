// Stand-in for the Sina Weibo SDK's SsoHandler: there is no Weibo app to sign in through, so it
// signs in the way the SDK falls back to, through the web sign-in stand-in (auth.b).
package com.sina.weibo.sdk.auth.a;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.b;
import com.sina.weibo.sdk.auth.d;

public class a {

	private final b weiboAuth;

	public a(Activity activity, b weiboAuth) {
		this.weiboAuth = weiboAuth;
	}

	/** Signs in and hands the token to the listener. */
	public void a(d listener) {
		weiboAuth.a(listener);
	}

	/** The result of the Weibo app's sign-in screen; none is ever started here. */
	public void a(int requestCode, int resultCode, Intent data) {
	}
}

// Stand-in for the Sina Weibo SDK's WeiboAuth (web sign-in): no Weibo account server; sign-in
// completes for a local user, whose uid is the system property weibo.uid (default 1000000001),
// with a new token "<uid>.<random hex>" valid for 30 days. As a real sign-in answers after its own
// screen, the answer is posted to the main thread and comes after the starting call returns.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class b {

	/** No account server to ask: the app key, redirect URL and scope are not needed. */
	public b(Context context, String appKey, String redirectUrl, String scope) {
	}

	/** Signs in and hands the token to the listener, posted to the main thread. */
	public void a(d listener) {
		String uid = System.getProperty("weibo.uid", "1000000001");
		Bundle values = new Bundle();
		values.putString("uid", uid);
		values.putString("access_token", uid + "." + UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", String.valueOf(30L * 24 * 3600));
		new Handler(Looper.getMainLooper()).post(() -> listener.a(values));
	}
}

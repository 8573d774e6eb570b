// Stand-in for the Sina Weibo SDK's WeiboAuthListener: the result of a sign-in.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public interface d {

	/** Cancelled. */
	void a();

	/** Signed in: "access_token", "expires_in" (seconds) and "uid". */
	void a(Bundle values);

	/** Failed. */
	void a(com.sina.weibo.sdk.a.c error);
}

/*
 * Receives the result of the login started by the first menu button. A failed authorization lifts
 * the playback suspension and shows a login-failure toast. A successful login leads on to the
 * comment dialog.
 */
package com.torsavel.vcomic;

import com.sina.weibo.sdk.a.b;
import com.sina.weibo.sdk.a.c;
import com.torsavel.vcomic.model.UserAuthToken;
import com.torsavel.vcomic.util.LoginCallback;
import com.torsavel.vcomic.util.ToastHelper;

class ShareResultListener implements LoginCallback {

	final ComicControlClickListener owner;

	ShareResultListener(ComicControlClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onAuthResult(b weiboAuthResult,
			c error, boolean isWeiboExists) {
		owner.activity.activity.isSuspended = false;
		ToastHelper.getInstance(owner.activity.activity).showResId(
				R.string.login_fail, true);
	}

	@Override
	public void onLoginSuccess(UserAuthToken authToken) {
		// extraText is later sent with postTucao by ComicTouchListener.
		owner.activity.extraText = authToken.getUid();
		owner.activity.extraTag = authToken.getToken();

		// The token's uid and access token are kept for the post, and the comment dialog opens in mode 6.
		owner.activity.dialog = owner.activity
				.createTucaoDialog();
		owner.activity.dialog.show();
		owner.activity.viewMode = 6;
	}

}

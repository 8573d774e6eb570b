/*
 * Receives login results for the comment layout. A successful login stores the user id and token
 * on the layout and reveals its edit button, while the auth-result callback only shows the
 * cancel-login toast.
 */
package com.torsavel.play.comic;

import com.torsavel.vcomic.R;
import com.torsavel.vcomic.model.UserAuthToken;
import com.torsavel.vcomic.util.LoginCallback;
import com.torsavel.vcomic.util.ToastHelper;

class AuthCallback implements LoginCallback {
	
	final TucaoRelativeLayout layout;
	
	AuthCallback(TucaoRelativeLayout parent) {
		layout = parent;
	}

	@Override
	public void onAuthResult(com.sina.weibo.sdk.a.b result, com.sina.weibo.sdk.a.c error, boolean isSuccess) {
		ToastHelper.getInstance(layout.activity).showResId(R.string.cancel_login, true);
	}

	@Override
	public void onLoginSuccess(UserAuthToken authToken) {
		layout.userId = authToken.getUid();
		layout.lastKey = authToken.getToken();
		layout.showEditButton();
	}
}

/*
 * Receives authentication callbacks for LoginManager and carries the authType, uid and tag that
 * login or loginSso set before each attempt. The Bundle callback builds a UserAuthToken from
 * access_token, expires_in and uid and stores it as the owner's currentUser. Only a valid session
 * goes on to onLoginSuccess; an invalid one is stored but not reported. The no-argument callback
 * reports onAuthError(null, null, true), and the error callback passes the error with false.
 */
package com.torsavel.vcomic.util;

import android.os.Bundle;

import com.torsavel.vcomic.model.UserAuthToken;

class AuthListener
        implements com.sina.weibo.sdk.auth.d {
    private AuthType authType = AuthType.ACCOUNT_AUTH;
    private String uid;
    private String tag;
    final LoginManager owner;

    public AuthListener(LoginManager owner, AuthType authType, String uid, String tag) {
        this.owner = owner;
        this.authType = authType;
        this.uid = uid;
        this.tag = tag;
    }

    @Override
    public void a() {
        if (this.owner.callback != null) {
            this.owner.callback.onAuthError(null, null, true);
        }
    }

    @Override
    public void a(Bundle values) {
        String accessToken = values.getString("access_token");
        String expiresIn = values.getString("expires_in");
        String userId = values.getString("uid");
        this.owner.currentUser = new UserAuthToken(userId, accessToken, expiresIn);
        if (this.owner.currentUser.isSessionValid()) {
            this.owner.onLoginSuccess(this.authType, this.uid, this.tag);
        }
    }

    @Override
    public void a(com.sina.weibo.sdk.a.c error) {
        if (this.owner.callback != null) {
            this.owner.callback.onAuthError(null, error, false);
        }
    }

    public void setAuthType(AuthType authType) {
        this.authType = authType;
    }

    public void setUserId(String uid) {
        this.uid = uid;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}

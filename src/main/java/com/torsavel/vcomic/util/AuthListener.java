package com.torsavel.vcomic.util;

import android.os.Bundle;

import com.torsavel.vcomic.model.UserAuthToken;

/**
 * Receives Weibo auth results for LoginManager; a token reaches onLoginSuccess only if it is
 * valid.
 */
class AuthListener
        implements com.sina.weibo.sdk.auth.d {
    private AuthType authType = AuthType.ACCOUNT_AUTH;
    private String uid;
    private String tag;
    final LoginManager owner;

    public AuthListener(LoginManager paramLoginManager, AuthType paramAuthType, String paramString1, String paramString2) {
        this.owner = paramLoginManager;
        this.authType = paramAuthType;
        this.uid = paramString1;
        this.tag = paramString2;
    }

    /**
     * Reports to the callback with no result and no error, flag true.
     */
    @Override
    public void a() {
        if (this.owner.callback != null) {
            this.owner.callback.onAuthError(null, null, true);
        }
    }

    @Override
    public void a(Bundle paramBundle) {
        String str1 = paramBundle.getString("access_token");
        String str2 = paramBundle.getString("expires_in");
        String str3 = paramBundle.getString("uid");
        this.owner.currentUser = new UserAuthToken(str3, str1, str2);
        if (this.owner.currentUser.isSessionValid()) {
            this.owner.onLoginSuccess(this.authType, this.uid, this.tag);
        }
    }

    /**
     * Passes the error on with flag false.
     */
    @Override
    public void a(com.sina.weibo.sdk.a.c paramError) {
        if (this.owner.callback != null) {
            this.owner.callback.onAuthError(null, paramError, false);
        }
    }

    public void setAuthType(AuthType paramAuthType) {
        this.authType = paramAuthType;
    }

    public void setUserId(String paramString) {
        this.uid = paramString;
    }

    public void setTag(String paramString) {
        this.tag = paramString;
    }
}

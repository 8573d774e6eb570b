/*
 * Extends the SDK's Oauth2AccessToken with its own uid field and overrides getUid and setUid to
 * read and write that field; the no-argument constructor leaves uid null.
 */
package com.torsavel.vcomic.model;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 带用户 uid 的微博 token 授权
 */

public class UserAuthToken extends Oauth2AccessToken {

    private String uid;

    public UserAuthToken() {

    }

    public UserAuthToken(String uid, String accessToken, String expiresTime){
        super(accessToken, expiresTime);
        this.uid = uid;

    }


    @Override
    public void setUid(String uid) {

        this.uid = uid;
    }

    @Override
    public String getUid() {

        return this.uid;
    }

}

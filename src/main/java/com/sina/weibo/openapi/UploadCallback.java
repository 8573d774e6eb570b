package com.sina.weibo.openapi;

import com.sina.weibo.sdk.a.c;

/**
 * Called from the upload thread, with at most one of the two methods per upload.
 */
public interface UploadCallback {

    public abstract void onError(c error);

    public abstract void onSuccess(String s);
}

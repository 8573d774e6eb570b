/*
 * Receives an upload's outcome: the c error on failure, or a string on success.
 */
package com.sina.weibo.openapi;

import com.sina.weibo.sdk.a.c;

public interface UploadCallback {

    void onError(c error);

    void onSuccess(String s);
}

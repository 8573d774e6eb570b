/*
 * Subclass of c that adds a numeric error code to the message, kept in a final field.
 */
package com.sina.weibo.openapi;

import com.sina.weibo.sdk.a.c;

public class ShareException
    extends c {

    private final int errorCode;

    public ShareException(String message, int errorCode)
    {
        super(message);
        this.errorCode = errorCode;
    }
}

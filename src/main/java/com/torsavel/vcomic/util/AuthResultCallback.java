/*
 * Reports the outcome of an authorization: a token on success, or error details and a cancelled
 * flag.
 */
package com.torsavel.vcomic.util;

import com.torsavel.vcomic.model.UserAuthToken;

public interface AuthResultCallback
{
  void onAuthSuccess(UserAuthToken token, boolean startOauth);

  void onAuthError(com.sina.weibo.sdk.a.b result, com.sina.weibo.sdk.a.c error, boolean cancelled);
}

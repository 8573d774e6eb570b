package com.torsavel.vcomic.util;

import com.torsavel.vcomic.model.UserAuthToken;

public abstract interface LoginCallback2
{
  public abstract void onAuthSuccess(UserAuthToken paramUserAuthToken, boolean paramBoolean);

  /**
   * The flag is true when both arguments are null, and false when an error is passed.
   */
  public abstract void onAuthError(com.sina.weibo.sdk.a.b paramResult, com.sina.weibo.sdk.a.c paramError, boolean paramBoolean);
}

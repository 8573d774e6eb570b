package com.torsavel.vcomic.util;

/**
 * ApiHandler invokes all three callbacks on the main thread.
 */
public abstract interface ApiListener
{
  public abstract void onSuccess(ApiClient client, Object result, int code);

  public abstract void onFailure(ApiClient client, Object result, int code);

  public abstract void onEmpty(ApiClient client, int code);
}

package com.torsavel.vcomic.util;

/**
 * ApiHandler invokes all three callbacks on the main thread.
 */
public abstract interface ApiListener
{
  public abstract void onSuccess(ApiClient paramApiClient, Object paramObject, int paramInt);

  public abstract void onFailure(ApiClient paramApiClient, Object paramObject, int paramInt);

  public abstract void onEmpty(ApiClient paramApiClient, int paramInt);
}

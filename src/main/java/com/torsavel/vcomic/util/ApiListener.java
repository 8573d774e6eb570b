/*
 * Receives an ApiClient's outcomes on the main thread, with the message's arg1 as the code.
 */
package com.torsavel.vcomic.util;

public interface ApiListener
{
  void onSuccess(ApiClient client, Object result, int code);

  void onFailure(ApiClient client, Object result, int code);

  void onEmpty(ApiClient client, int code);
}

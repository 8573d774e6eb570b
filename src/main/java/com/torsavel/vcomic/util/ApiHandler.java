/*
 * Delivers ApiClient's posted messages to its listener on the main looper: what 40 calls
 * onFailure, 41 calls onSuccess and 42 calls onEmpty. Any other what is ignored, and nothing is
 * called when the listener is null.
 */
package com.torsavel.vcomic.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

class ApiHandler extends Handler
{
  final ApiClient owner;

  public ApiHandler(ApiClient owner, Context context)
  {
    super(context.getMainLooper());
    this.owner = owner;
  }

  @Override
  public void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    default:
      return;
    case 40:
      if (this.owner.listener != null)
        this.owner.listener.onFailure(this.owner, msg.obj, msg.arg1);
      return;
    case 41:
      if (this.owner.listener != null)
        this.owner.listener.onSuccess(this.owner, msg.obj, msg.arg1);
      return;
    // Case 42 has no statements and leaves the switch, so it reaches the onEmpty call after the
    // switch; the other cases return before that call.
    case 42:
    }
    if (this.owner.listener != null)
      this.owner.listener.onEmpty(this.owner, msg.arg1);
  }
}

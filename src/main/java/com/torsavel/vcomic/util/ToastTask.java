/*
 * Shows a short toast with a fixed message on the given activity. Toast needs a looper thread, so
 * it is meant to be posted to the main thread.
 */
package com.torsavel.vcomic.util;

import android.widget.Toast;

import com.torsavel.vcomic.BaseActivity;

class ToastTask implements Runnable
{
  final ToastHelper owner;
  private final BaseActivity activity;
  private final String message;

  ToastTask(ToastHelper owner, BaseActivity activity, String message)
  {
    this.owner = owner;
    this.activity = activity;
    this.message = message;
  }

  @Override
  public void run()
  {
    Toast.makeText(this.activity, this.message, Toast.LENGTH_SHORT).show();
  }
}

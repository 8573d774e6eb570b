/*
 * Sets CommentDialog.cancelled when the loading dialog is cancelled, so the result callbacks then
 * skip their toasts.
 */
package com.torsavel.vcomic.interact;

import android.content.DialogInterface;

class CommentCancelListener implements DialogInterface.OnCancelListener {

  final CommentDialog dialog;

  CommentCancelListener(CommentDialog parent) {
    this.dialog = parent;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    this.dialog.cancelled = true;
  }
}

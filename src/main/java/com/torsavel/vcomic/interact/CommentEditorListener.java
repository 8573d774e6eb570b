/*
 * Attached to the comment input but consumes nothing: returning false leaves every editor action
 * to the input's default handling.
 */
package com.torsavel.vcomic.interact;

import android.view.KeyEvent;
import android.widget.TextView;

class CommentEditorListener implements TextView.OnEditorActionListener {

  final CommentDialog dialog;

  CommentEditorListener(CommentDialog parent) {
    this.dialog = parent;
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    return false;
  }
}

package com.torsavel.vcomic.interact;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the editor's counter and send button in step with the typed text.
 */
class CommentTextWatcher implements TextWatcher {

  final CommentDialog dialog;

  CommentTextWatcher(CommentDialog parent) {
    this.dialog = parent;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void afterTextChanged(Editable s) {
    dialog.updateCount(s.toString());
  }
}

package com.torsavel.vcomic;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps WriteCommentActivity's counter and send button in step with the typed text.
 */
class CommentTextWatcher implements TextWatcher {

	final WriteCommentActivity activity;

	CommentTextWatcher(WriteCommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		activity.updateCount(s.toString());
	}
}

package com.torsavel.play.comic;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the end panel's draft in step with the comment input, so buildView can restore it when
 * the panel is rebuilt.
 */
class CommentTextWatcher implements TextWatcher {

	final RecommandLayout layout;

	CommentTextWatcher(RecommandLayout layout) {
		this.layout = layout;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		layout.draftText = s.toString();
	}
}

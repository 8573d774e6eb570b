/*
 * Passes the whole comment text to ShareActivity.updateCounter after each edit; the other two
 * TextWatcher callbacks do nothing, so the counter only sees finished text.
 */
package com.torsavel.vcomic;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps ShareActivity's remaining-characters counter in step with the comment box.
 */
class ShareInputWatcher implements TextWatcher {

	final ShareActivity activity;

	ShareInputWatcher(ShareActivity activity) {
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
		// toString hands the activity a String copy of the text, not the live Editable.
		activity.updateCounter(s.toString());
	}
}

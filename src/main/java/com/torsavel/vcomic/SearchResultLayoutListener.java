package com.torsavel.vcomic;

import android.view.ViewTreeObserver;

import com.torsavel.vcomic.util.KeyboardUtil;

/**
 * Runs once, when the result screen is first laid out: closes a soft keyboard left open by the
 * search screen, then removes itself.
 */
class SearchResultLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final SearchResultActivity activity;

	SearchResultLayoutListener(SearchResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGlobalLayout() {
		activity.rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		if (KeyboardUtil.isKeyboardActive(activity.rootView)) {
			KeyboardUtil.hideKeyboard(activity.rootView);
		}
	}
}

package com.torsavel.vcomic;

import android.view.MotionEvent;
import android.view.View;

import com.torsavel.vcomic.util.KeyboardUtil;

/**
 * Touches on the search result panel outside its list close the keyboard and stop there, so the
 * shelf grid under the panel does not react to them.
 */
class ShelfSearchTouchListener implements View.OnTouchListener {
	final BookShelfActivity activity;

	ShelfSearchTouchListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			KeyboardUtil.hideKeyboard(activity.searchInput);
		}
		return true;
	}
}

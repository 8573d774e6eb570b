package com.torsavel.vcomic;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the shelf's search box starts a search: the result panel and the cancel button show
 * and the group's title bar hides (resetSearchBar undoes all three). The touch still reaches the
 * box, which takes the focus and opens the keyboard.
 */
class ShelfInputTouchListener implements View.OnTouchListener {
	final BookShelfActivity activity;

	ShelfInputTouchListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP
				&& activity.searchLayout.getVisibility() != View.VISIBLE) {
			activity.searchLayout.setVisibility(View.VISIBLE);
			activity.cancelButton.setVisibility(View.VISIBLE);
			activity.getShelfGroup().getTopBar().setVisibility(View.GONE);
		}
		return false;
	}
}

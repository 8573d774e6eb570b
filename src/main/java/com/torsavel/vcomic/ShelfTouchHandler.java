package com.torsavel.vcomic;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Hooks itself onto the group's gesture detector as its double-tap listener. A double tap is no
 * gesture of the group: every call reports it as not handled, so the taps go on to the pages and
 * dispatchTouchEvent never cancels them.
 */
class ShelfTouchHandler implements GestureDetector.OnDoubleTapListener {
	final BookShelfGroup group;

	ShelfTouchHandler(BookShelfGroup group) {
		this.group = group;
		group.gestureDetector.setOnDoubleTapListener(this);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}
}

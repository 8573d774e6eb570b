package com.torsavel.vcomic;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Swipes on the shelf group switch between its two pages: a fling to the left opens recent reads
 * (after login, as the menu item does), a fling to the right goes back to the shelf. Only a clear
 * horizontal fling outside delete mode counts; every other gesture is left to the pages, so the
 * grid still scrolls.
 */
class ShelfGestureListener implements GestureDetector.OnGestureListener {
	private static final int SWIPE_MIN_DISTANCE = 120;
	final BookShelfGroup group;

	ShelfGestureListener(BookShelfGroup group) {
		this.group = group;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		group.startX = (int) e.getX();
		group.startY = (int) e.getY();
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int dx = (int) e2.getX() - group.startX;
		int dy = (int) e2.getY() - group.startY;
		if (!group.isNotInDeleteMode() || Math.abs(dx) < SWIPE_MIN_DISTANCE
				|| Math.abs(dx) < 2 * Math.abs(dy)) {
			return false;
		}
		Activity activity = group.getCurrentActivity();
		if (dx < 0) {
			if (!(activity instanceof BookShelfActivity)) {
				return false;
			}
			BookShelfActivity bookShelfActivity = (BookShelfActivity) activity;
			if (bookShelfActivity.syncVersionCode() == null) {
				bookShelfActivity.requestLogin();
				group.pendingRecent = true;
			} else {
				group.showRecentTab();
			}
		} else {
			if (!(activity instanceof RecentReadActivity)) {
				return false;
			}
			group.showShelfTab();
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}

/*
 * Tracks the toolbar's slide-in. isMenuShown stays true from start to end, so
 * ComicToggleClickListener and ComicControlClickListener ignore clicks in the meantime.
 */
package com.torsavel.vcomic;

import android.view.animation.Animation;

class ToggleShowAnimationListener implements Animation.AnimationListener {
	final ComicToggleClickListener owner;

	ToggleShowAnimationListener(ComicToggleClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		owner.activity.isMenuShown = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation arg0) {
		owner.activity.isMenuShown = true;
	}
}

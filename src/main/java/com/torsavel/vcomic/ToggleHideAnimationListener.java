/*
 * Tracks the toolbar's slide-out. isMenuShown is true while it runs, so toggle and menu clicks are
 * ignored; when it ends, the toolbar becomes GONE.
 */
package com.torsavel.vcomic;

import android.view.View;
import android.view.animation.Animation;

class ToggleHideAnimationListener implements Animation.AnimationListener {
	final ComicToggleClickListener owner;

	ToggleHideAnimationListener(ComicToggleClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		owner.activity.toolbar.setVisibility(View.GONE);
		owner.activity.isMenuShown = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
		owner.activity.isMenuShown = true;
	}
}

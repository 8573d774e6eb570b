/*
 * Tracks a panel slide for ComicPlayPanel. It raises the panel's animating flag while the slide
 * runs, and for hide animations it makes the view GONE at the end, because a view animation leaves
 * the view at its original place.
 */
package com.torsavel.play.comic;

import android.view.View;
import android.view.animation.Animation;

class PanelAnimationListener implements Animation.AnimationListener {
	final ComicPlayPanel owner;
	private final View animatedView;
	private final boolean animateShow;
	
	PanelAnimationListener(ComicPlayPanel outer, boolean animateShow, View animatedView) {
		this.owner = outer;
		this.animateShow = animateShow;
		this.animatedView = animatedView;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		this.owner.animating = true;
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		this.owner.animating = false;
		if (!this.animateShow)
			this.animatedView.setVisibility(View.GONE);
	}
}

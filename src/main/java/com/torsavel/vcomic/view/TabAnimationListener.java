package com.torsavel.vcomic.view;

import android.view.animation.Animation;

/**
 * Follows the indicator's three-phase move: the new tab rises as the indicator arrives, and the
 * indicator index is the new tab once the move ends.
 */
class TabAnimationListener implements Animation.AnimationListener {

	final BottomBarView bar;
	private final int destTab;

	TabAnimationListener(BottomBarView bar, int destTab) {
		this.bar = bar;
		this.destTab = destTab;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// hideTab delays itself by the down and across phases.
		bar.hideTab(destTab);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		bar.indicatorIndex = destTab;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}

package com.torsavel.vcomic;

import android.view.View;
import android.view.animation.Animation;

/**
 * End of animatePlayerIn, the reverse of PanelAnimationListener: the player gets the whole screen
 * back, fullscreen ends, the recommend panel hides and the panels animatePlayerOut hid come back
 * as the reading mode has them (the comment bar while comments are shown, the toolbar and comment
 * layer in comment mode 5).
 */
class PlayerInAnimationListener implements Animation.AnimationListener {
	final ComicPlayActivity activity;

	PlayerInAnimationListener(ComicPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.player.layoutAndMatch(0, 0, activity.screenWidth, activity.screenHeight);
		activity.isFullscreen = false;
		activity.recommendLayout.setVisibility(View.GONE);
		if (activity.showTucao) {
			activity.bottomPanel.setVisibility(View.VISIBLE);
		}
		if (activity.viewMode == 5) {
			activity.toolbar.setVisibility(View.VISIBLE);
			if (activity.tucaoLayout != null) {
				activity.tucaoLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}

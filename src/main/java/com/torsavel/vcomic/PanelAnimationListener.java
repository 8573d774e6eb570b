/*
 * Animation listener that lays the player out when the panel animation ends: shifted left by the
 * stored offset, at the stored width and at full screen height. It then marks the activity
 * fullscreen; start and repeat events are ignored.
 */
package com.torsavel.vcomic;

import android.view.View;
import android.view.animation.Animation;

class PanelAnimationListener implements Animation.AnimationListener {

	final ComicPlayActivity activity;
	private final int slideOffset;
	private final int slideWidth;

	PanelAnimationListener(ComicPlayActivity activity, int offsetLeft, int width) {
		this.activity = activity;
		this.slideOffset = offsetLeft;
		this.slideWidth = width;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.player.layoutAndMatch(-slideOffset, 0, slideWidth, activity.screenHeight);
		activity.isFullscreen = true;
		
		View menuLayout = activity.recommendLayout
				.findViewById(R.id.recommend_menu_layout);
		View btn = activity.recommendLayout
				.findViewById(R.id.recommend_more_btn);

		// recommendLayout is not null-checked here, so it must exist when the animation ends.
		menuLayout.clearFocus();
		btn.requestFocus();

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

}

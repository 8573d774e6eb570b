/*
 * Finishes an animation that leaves fullscreen. The recommend layout is hidden, the player is laid
 * out over the full screen, focus moves from the rating view to the tip view, and the bottom panel
 * returns. The toolbar and comment layout come back only in viewMode 5, the mode in which comments
 * are shown.
 */
package com.torsavel.vcomic;

import android.view.View;
import android.view.animation.Animation;

class ToolbarAnimationListener implements Animation.AnimationListener {
	final ComicPlayActivity activity;

	ToolbarAnimationListener(ComicPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.isFullscreen = false;
		activity.recommendLayout
				.setVisibility(View.GONE);

		//设置大小
		activity.player.layoutAndMatch(0, 0, activity.screenWidth,
				activity.screenHeight);

		View rating = activity.recommendLayout
				.findViewById(R.id.view_comic_rating);
		View tip = activity.recommendLayout
				.findViewById(R.id.view_recommend_tip);
		//清除焦点
		rating.clearFocus();
		//使视图具有焦点
		tip.requestFocus();

		activity.bottomPanel
				.setVisibility(View.VISIBLE);
		//漫评模式
		if (activity.activity.viewMode == 5) {
			activity.toolbar.setVisibility(View.VISIBLE);
			activity.tucaoLayout
					.setVisibility(View.VISIBLE);
			activity.tucaoLayout.refresh();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}
}

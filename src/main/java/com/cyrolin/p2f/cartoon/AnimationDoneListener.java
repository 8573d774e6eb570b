package com.cyrolin.p2f.cartoon;

import android.graphics.Bitmap;
import android.view.animation.Animation;

/**
 * Set on the bottom band animation. When the bands have settled, the view on screen is covered by
 * a zoomable overlay: the current panel in panel mode, or the whole page when it is shown fitted
 * (not zoomed to single-page mode).
 */
class AnimationDoneListener implements Animation.AnimationListener {
	private final P2fInnerComicPlayer player;
	private final Bitmap bitmap;

	AnimationDoneListener(P2fInnerComicPlayer player, Bitmap bitmap) {
		this.player = player;
		this.bitmap = bitmap;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (player.pages == null || player.pageIndex < 0 || player.pageIndex >= player.pages.size()) {
			return;
		}
		if (!player.subPageStart) {
			P2fInnerComicPlayer.access$1700(player, bitmap);
		} else if (((PageInfo) player.pages.get(player.pageIndex)).mode != player.stateSinglePage) {
			P2fInnerComicPlayer.access$1300(player, bitmap);
		}
	}
}

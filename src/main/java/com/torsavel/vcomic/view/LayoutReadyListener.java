package com.torsavel.vcomic.view;

import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;

import com.torsavel.vcomic.config.ScreenMetrics;

/**
 * Runs once the bar and its tabs are laid out: measures the tab width, puts the indicator under
 * indicatorIndex without animation, raises that tab and removes itself.
 */
class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final BottomBarView bar;

	LayoutReadyListener(BottomBarView bar) {
		this.bar = bar;
	}

	@Override
	public void onGlobalLayout() {
		// Waits until bindViews has given the bar its indicator.
		if (bar.tabContainer == null) {
			return;
		}
		bar.getViewTreeObserver().removeGlobalOnLayoutListener(this);

		// 5 tabs over the screen width: 721 px gives 144, the last tab takes the rest.
		bar.tabWidth = ScreenMetrics.rawScreenWidth / 5;
		bar.baseOffset = bar.tabContainer.getLeft();

		float offset = bar.tabWidth * bar.indicatorIndex - bar.baseOffset;
		if (bar.indicatorIndex == 4) {
			offset += (ScreenMetrics.rawScreenWidth - bar.tabWidth * 5);
		}
		TranslateAnimation place = new TranslateAnimation(offset, offset, 0, 0);
		place.setDuration(0);
		place.setFillAfter(true);
		bar.tabContainer.startAnimation(place);

		bar.slideTabOut(bar.indicatorIndex, false, 0);
		bar.lastSelectedTab = bar.indicatorIndex;
	}
}

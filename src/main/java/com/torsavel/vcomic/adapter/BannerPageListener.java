/*
 * Keeps a banner's position in step with its HomeAdapter. On each page selection it stores the new
 * index on the owner, then asks the owner to redraw the indicator dots in the container and to
 * show that page's title. Scroll events are ignored.
 */
package com.torsavel.vcomic.adapter;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

class BannerPageListener implements ViewPager.OnPageChangeListener {
	final HomeAdapter owner;
	ViewGroup indicatorContainer;
	private TextView titleView;
	private String[] titles;

	BannerPageListener(final HomeAdapter owner1, final ViewGroup container, final TextView titleView, final String[] titles) {
		this.owner = owner1;
		this.indicatorContainer = container;
		this.titleView = titleView;
		this.titles = titles;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(final int arg0) {
		this.owner.currentPage = arg0;
		this.owner.updateDots(this.indicatorContainer, arg0);
		this.owner.setTextIfPresent(this.titleView, this.titles, arg0);
	}
}

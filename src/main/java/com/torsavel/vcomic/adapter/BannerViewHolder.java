/*
 * Holds one banner row's views: the dot container, the title text and the pager.
 */
package com.torsavel.vcomic.adapter;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

class BannerViewHolder {
	public ViewGroup container;
	public TextView titleText;
	public ViewPager pager;
}

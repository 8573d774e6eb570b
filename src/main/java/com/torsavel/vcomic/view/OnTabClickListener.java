package com.torsavel.vcomic.view;

import android.view.View;

/**
 * Told by BottomBarView when a tab is clicked, before the switch animation starts.
 */
public interface OnTabClickListener {

	/**
	 * @param currentView the bar that was clicked
	 * @param lastView    the clicked tab
	 * @param position    the tab index, 0..4
	 */
	void onTabSelected(View currentView, View lastView, int position);
}

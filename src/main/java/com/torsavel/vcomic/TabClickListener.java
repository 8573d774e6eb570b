package com.torsavel.vcomic;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torsavel.vcomic.view.xlview.XListView;

/**
 * Click on a sub-tab label of the senior tab: shows that sub-tab's list, loads it the first time
 * (sub-tab 0 is loaded by ComicActivity.onClick), and lets onClick slide the indicator to it.
 */
class TabClickListener implements View.OnClickListener {
	final ComicActivity activity;

	TabClickListener(ComicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		LinearLayout labels = (LinearLayout) activity.tabBar.findViewById(R.id.indicator_layout);
		int sub = labels.indexOfChild(v);
		activity.currentSubTab = sub;
		ViewGroup frame = (ViewGroup) activity.tabLists[activity.seniorTab]
				.findViewById(R.id.senior_list_layout);
		frame.removeAllViews();
		frame.addView(activity.subLists[sub]);
		String cacheKey = String.valueOf(activity.seniorTab) + "_" + sub;
		if (sub != 0 && activity.cache.get(cacheKey) == null) {
			((XListView) activity.subLists[sub]).startLoadWithFlag(activity, false);
		}
		activity.onClick(v);
	}
}

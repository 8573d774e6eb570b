package com.torsavel.vcomic;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavel.vcomic.adapter.ComicImageAdapter;
import com.torsavel.vcomic.model.ComicDetail;
import com.torsavel.vcomic.util.NumberParser;
import com.torsavel.vcomic.util.ReaderCallback;
import com.torsavel.vcomic.view.xlview.XListView;

import java.util.ArrayList;

/**
 * Builds the store tabs from the parsed title data (type 8), one category per tab button: the
 * labels, one list per tab, and for the first category that has sub-categories (the senior tab)
 * a side bar of sub-tabs with one list each. The parse runs on the caller's thread, which is the
 * UI thread in ComicActivity.parseTitles. A result that is not a category list, or a text that did
 * not parse, sets fromCache so that the next copy of the title file is tried.
 */
class ComicDataListener implements ReaderCallback {
	private static final int PAGE_SIZE = 12;
	final ComicActivity activity;

	ComicDataListener(ComicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void initManagers() {
	}

	/**
	 * Called instead of onResult when the text did not parse.
	 */
	@Override
	public void onProgress(int type) {
		activity.fromCache = true;
	}

	@Override
	public void onResult(Object result, int type) {
		if (!(result instanceof ArrayList) || ((ArrayList) result).size() == 0) {
			activity.fromCache = true;
			return;
		}
		activity.fromCache = false;
		ArrayList details = (ArrayList) result;
		activity.details = details;
		activity.seniorTab = -1;
		activity.tabIndexMap.clear();
		int count = Math.min(details.size(), ComicActivity.tabIds.length);
		for (int tab = 0; tab < count; tab++) {
			ComicDetail detail = (ComicDetail) details.get(tab);
			// group_id is the click type (10 to 13) that a link or push uses to pick this tab.
			activity.tabIndexMap.put(NumberParser.parseIntOrDefault(detail.description, 0), tab);
			activity.setLabelPair(ComicActivity.firstIds[tab], ComicActivity.secondIds[tab],
					detail.title, detail.author);
			if (activity.seniorTab == -1 && detail.tags != null && detail.tags.size() > 0) {
				activity.seniorTab = tab;
				activity.tabLists[tab] = buildSeniorTab(tab, detail.tags);
			} else {
				activity.tabLists[tab] = createList(tab, 0);
			}
		}
	}

	/**
	 * Tag layout every request of the list shares: [0] tab, [1] sub-tab, [2] offset, [3] page size.
	 */
	private XListView createList(int tab, int sub) {
		XListView listView = new XListView(activity);
		listView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		listView.setOnItemClickListener(activity);
		listView.setExtraTag(new int[] { tab, sub, 0, PAGE_SIZE });
		return listView;
	}

	/**
	 * The senior tab: sub-tab labels in a column beside the list of the chosen sub-tab, which
	 * starts at sub-tab 0.
	 */
	private View buildSeniorTab(int tab, ArrayList tags) {
		View view = activity.layoutInflater.inflate(R.layout.comic_senior_tab, null);
		activity.tabBar = (RelativeLayout) view.findViewById(R.id.senior_tab_bar);
		activity.indicator = (ImageView) view.findViewById(R.id.senior_tab_indicator);
		LinearLayout labels = (LinearLayout) activity.tabBar.findViewById(R.id.indicator_layout);
		int height = activity.resources.getDimensionPixelSize(R.dimen.comic_senior_tab_height);
		activity.subLists = new View[tags.size()];
		activity.subAdapters = new ComicImageAdapter[tags.size()];
		activity.currentSubTab = 0;
		activity.indicatorTop = 0;
		for (int sub = 0; sub < tags.size(); sub++) {
			TextView label = new TextView(activity);
			label.setText(((ComicDetail) tags.get(sub)).title);
			label.setGravity(Gravity.CENTER);
			label.setTextColor(activity.themeManager.textColor);
			// The tag is the senior tab's index, as on the tab buttons: ComicActivity.onClick then
			// keeps this tab and slides the indicator to the chosen sub-tab.
			label.setTag(Integer.valueOf(tab));
			label.setOnClickListener(activity.tabClickListener);
			labels.addView(label, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, height));
			activity.subLists[sub] = createList(tab, sub);
		}
		((ViewGroup) view.findViewById(R.id.senior_list_layout)).addView(activity.subLists[0]);
		return view;
	}
}

/*
 * Reacts to results of an API task from the comic player, and only onFailure does anything. When
 * its state is a TextItem with index 1 and a positive number in value, a toast shows that number
 * as the reward for reading a whole chapter.
 */
package com.torsavel.vcomic;

import com.torsavel.vcomic.model.TextItem;
import com.torsavel.vcomic.util.ApiClient;
import com.torsavel.vcomic.util.ApiListener;
import com.torsavel.vcomic.util.NumberParser;
import com.torsavel.vcomic.util.ToastHelper;

class ComicTaskListener implements ApiListener { 

	final ComicPlayActivity activity;

	ComicTaskListener(ComicPlayActivity activity) { 
		this.activity = activity; 
	}

	@Override 
	public void onFailure(ApiClient api, Object state, int className) {
		TextItem item = null;
		int addRead = 0;
		if (state instanceof TextItem) {
			item = (TextItem) state;
			// A value that is not a number parses to 0, so no toast is shown.
			addRead = NumberParser.parseIntOrDefault(item.value, 0);
			if (item.index == 1 && addRead > 0) {
				ToastHelper.getInstance(activity.activity).showText(
						"完整阅读一个漫画章节, 节操+" + addRead, true);
			}
		}
	}

	@Override
	public void onEmpty(ApiClient api, int className) {
	}

	@Override
	public void onSuccess(ApiClient api, Object item, int className) {
	}

}

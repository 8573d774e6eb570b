/*
 * Receives the chapter-index request result for a ComicPlayActivity and writes it into shared
 * state on its activity field. Empty and success results, and failures that do not carry a
 * ChapterIndex, clear chapterList and start loading recommendations. A failure that carries a
 * ChapterIndex instead supplies the chapter list, the description and possibly the comment count.
 */
package com.torsavel.vcomic;

import com.torsavel.vcomic.model.ChapterIndex;
import com.torsavel.vcomic.util.ApiClient;
import com.torsavel.vcomic.util.ApiListener;

class ComicDetailCallback implements ApiListener {

	final ComicPlayActivity activity;

	ComicDetailCallback(ComicPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onEmpty(ApiClient client, int responsecode) {
		activity.activity.chapterList = null;
		if (activity.recommendLayout != null) {
			activity.recommendLayout.loadRecommendations();
		}
	}

	@Override
	public void onSuccess(ApiClient client, Object resultobj, int flag) {
		activity.activity.chapterList = null;
		if (activity.recommendLayout != null) {
			activity.recommendLayout.loadRecommendations();
		}
	}

	@Override
	public void onFailure(ApiClient client, Object errorObj, int responsecode) {
		if (errorObj != null && errorObj instanceof ChapterIndex) {
			activity.activity.chapterList = ((ChapterIndex) errorObj).list;
			activity.updateNeighborChapters();

			activity.description = (String) ((ChapterIndex) errorObj).titleMap
					.get("description");
			// The comment count is replaced only when totalCount is null, empty or "0". For
			// example, "0" becomes the comment_num entry as a string, and the menu's comment
			// button is then refreshed.
			if (!(activity.activity.totalCount != null
					&& activity.activity.totalCount.length() != 0 && !"0"
					.equals(activity.activity.totalCount))) {
				activity.activity.totalCount = "" + ((ChapterIndex) errorObj).idMap
						.get("comment_num");
				// update comic menu
				if (activity.comicMenu != null) {
					activity.comicMenu.updateCommentButton();

				}
			}

			if (activity.nextJsonUrl == null && activity.recommendLayout != null) {
				activity.recommendLayout.loadRecommendations();
			}
		} else {
			activity.activity.chapterList = null;
			if (activity.recommendLayout != null) {
				activity.recommendLayout.loadRecommendations();
			}
		}
	}

}

/*
 * API listener for a ComicDetailActivity that reacts only to failures. A failure result that is a
 * ChapterIndex becomes the activity's comic data, is passed to the chapter adapter, and is
 * redrawn; success and empty callbacks do nothing.
 */
package com.torsavel.vcomic;

import com.torsavel.vcomic.model.ChapterIndex;
import com.torsavel.vcomic.util.ApiClient;
import com.torsavel.vcomic.util.ApiListener;

class ComicDetailItemCallback implements ApiListener {
	final ComicDetailActivity activity;
	ComicDetailItemCallback(ComicDetailActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onSuccess(ApiClient apiClient, Object result, int action) {
		
	}
			
	@Override
	public void onFailure(ApiClient apiClient, Object result, int action) {
		if(activity.isFinishing()) {
			return;
		}
		activity.skipAutoLoad = true;
		if(result != null && result instanceof ChapterIndex) {
			// Defaults to 1 without an adapter. Otherwise the adapter state is read before
			// setData, so the redraw keeps the previous selection.
			int sel = 1;
		    activity.comicData = (ChapterIndex) result;
		    if(activity.chapterAdapter != null) {
		    	sel = activity.chapterAdapter.getState();
		    	activity.chapterAdapter.setData(activity.comicData);
		    }
		    activity.attachDataToView(sel, false);
        }
	}
	
	@Override
	public void onEmpty(ApiClient apiClient, int action) {
		
	}
}

/*
 * Download callback that, on completion, requests the play URL for the current user and then
 * starts downloading the activity's comic data through its share manager.
 */
package com.torsavel.vcomic;

import com.torsavel.common.AccountManager;
import com.torsavel.vcomic.download.Callback;

class ComicDetailLoadListener implements Callback {
	final ComicDetailActivity activity;
	ComicDetailLoadListener(ComicDetailActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onComplete() {
		activity.requestPlayUrl(AccountManager.getUserId(activity), true, false);
		activity.shareManager.startComicDownload(activity.comicData, false);
	}
}

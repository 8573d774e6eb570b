/*
 * Runnable that has the application forward the activity's comic id and current user id to the
 * bookshelf, with op -1 and finishAll false.
 */
package com.torsavel.vcomic;

import com.torsavel.common.AccountManager;

class ComicDetailReloader implements Runnable {
	final ComicDetailActivity activity;
	ComicDetailReloader(ComicDetailActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		XYZApplication app = (XYZApplication) activity.getApplication();
		app.forwardToBookShelf(activity, AccountManager.getUserId(activity), activity.comicId, -1, false);
	}
}

package com.torsavel.vcomic;

/**
 * Started on a worker thread once login succeeds: starts the shelf sync for the signed-in user.
 * It only posts to the handler; the fetch and every view change run there (message 35 fetches
 * the server shelf and repeats every ten minutes). A queued sync is replaced, so only one loop
 * runs.
 */
class ShelfLoadTask implements Runnable {
	final BookShelfActivity activity;

	ShelfLoadTask(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.handler.removeMessages(35);
		activity.handler.sendEmptyMessage(35);
	}
}

/*
 * Runnable that calls stopAll on the activity's download manager and, after that returns, sends
 * empty message 29 to its handler.
 */
package com.torsavel.vcomic;

class DownloadRefreshTask implements Runnable {
	final DLManagerActivity activity;

	DownloadRefreshTask(DLManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.downloadManager.stopAll();
		activity.handler.sendEmptyMessage(29);
	}
}

/*
 * On completion, syncs the activity's version code on the calling thread, then starts a
 * DownloadReloadTask on a new thread to run pauseAll.
 */
package com.torsavel.vcomic;

import com.torsavel.vcomic.download.Callback;

class DownloadReloadListener implements Callback {
	final DLManagerActivity activity;
	DownloadReloadListener(DLManagerActivity activity)
	  {
		  this.activity=activity;
	  }

	@Override
	public void onComplete() {
		activity.syncVersionCode();
		Thread thread = new Thread(new DownloadReloadTask(this));
		thread.start();
	}
  }

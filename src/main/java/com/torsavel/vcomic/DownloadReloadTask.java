package com.torsavel.vcomic;

class DownloadReloadTask implements Runnable {
	
	final DownloadReloadListener owner;
	DownloadReloadTask(DownloadReloadListener owner)
	{
		this.owner=owner;
	}

	@Override
	public void run() {
		owner.activity.downloadManager.pauseAll();
		// Message 29 is sent only after pauseAll returns. It matches the code
		// DownloadRefreshTask sends.
		owner.activity.handler.sendEmptyMessage(29);
	}
}

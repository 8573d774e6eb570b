package com.torsavel.play.comic;

import android.content.DialogInterface;

/**
 * Marks the task cancelled so its next callback is dropped; the request itself keeps running.
 */
class TucaoShareCancelListener implements DialogInterface.OnCancelListener {
	final TucaoShareTask owner;
	
	TucaoShareCancelListener(TucaoShareTask outer) {
		this.owner = outer;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.owner.cancelled = true;
	}
}

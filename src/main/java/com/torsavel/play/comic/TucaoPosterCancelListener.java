package com.torsavel.play.comic;

import android.content.DialogInterface;

/**
 * Only marks the poster cancelled. The request keeps running, and its callback is ignored.
 */
class TucaoPosterCancelListener implements DialogInterface.OnCancelListener {
	final TucaoPoster owner;
	
	TucaoPosterCancelListener(TucaoPoster outer) {
		this.owner = outer;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.owner.cancelled = true;
	}
}

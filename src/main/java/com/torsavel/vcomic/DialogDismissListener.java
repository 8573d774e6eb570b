/*
 * Runs when a dialog closes. If isDirty was set by the comment buttons, this dismiss only clears
 * the flag; otherwise the playback suspension is lifted.
 */
package com.torsavel.vcomic;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
	final ComicPlayActivity activity;

	DialogDismissListener(ComicPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (!activity.isDirty) {
			activity.activity.isSuspended = false;
		} else {
			activity.isDirty = false;
		}
	}
}

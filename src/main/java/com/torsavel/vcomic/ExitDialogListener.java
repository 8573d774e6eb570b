/*
 * Confirm handler for the exit dialog. The dialog is dismissed first, then playback ends through
 * finishPlay on activity.activity.
 */
package com.torsavel.vcomic;

import android.app.Dialog;

import com.torsavel.vcomic.util.ConfirmCallback;

class ExitDialogListener implements ConfirmCallback {
	final ComicPlayActivity activity;

	ExitDialogListener(ComicPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm(Dialog dialog) {
		dialog.dismiss();
		activity.activity.finishPlay();
	}

}

/*
 * Confirm handler for an error dialog of the comic player. It dismisses the dialog and then ends
 * playback with finishPlay.
 */
package com.torsavel.vcomic;

import android.app.Dialog;

import com.torsavel.vcomic.util.ConfirmCallback;

class ErrorDialogListener implements ConfirmCallback { 

	final ComicPlayActivity activity;

	ErrorDialogListener(ComicPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm(Dialog dialog) {
		dialog.dismiss(); 
		activity.activity.finishPlay();
	}

}

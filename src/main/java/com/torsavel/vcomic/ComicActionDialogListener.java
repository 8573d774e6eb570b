/*
 * Handles a two-choice dialog from the comic player: the second choice only closes it, while the
 * first also ends playback through finishPlay.
 */
package com.torsavel.vcomic;

import android.app.Dialog;

import com.torsavel.vcomic.util.ChoiceCallback;

class ComicActionDialogListener implements ChoiceCallback {
	final ComicPlayActivity activity;

	ComicActionDialogListener(ComicPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSecondChoice(Dialog dialog) {
		dialog.dismiss();
	}

	@Override
	public void onFirstChoice(Dialog dialog) {
		dialog.dismiss();
		activity.activity.finishPlay();
	}

}

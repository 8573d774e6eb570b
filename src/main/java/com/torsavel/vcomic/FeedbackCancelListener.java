/*
 * Cancel button of the last-page dialog from ComicPlayCallback. It dismisses the dialog and then
 * calls the comic menu's showFeedback with false.
 */
package com.torsavel.vcomic;

import android.app.Dialog;
import android.view.View;

class FeedbackCancelListener implements View.OnClickListener {

	private final Dialog dialog;
	final ComicPlayCallback owner;

	FeedbackCancelListener(ComicPlayCallback comicPlayCallback, Dialog dialog) {
		this.owner = comicPlayCallback;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		owner.activity.comicMenu.showFeedback(false);
	}
}

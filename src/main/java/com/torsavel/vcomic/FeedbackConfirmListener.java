/*
 * Confirm button of the last-page dialog built in ComicPlayCallback. After dismissing the dialog,
 * it calls the comic menu's confirmFeedback with true.
 */
package com.torsavel.vcomic;

import android.app.Dialog;
import android.view.View;

class FeedbackConfirmListener implements View.OnClickListener {

	private final Dialog dialog;
	final ComicPlayCallback owner;

	FeedbackConfirmListener(ComicPlayCallback comicPlayCallback, Dialog dialog) {
		this.owner = comicPlayCallback;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		owner.activity.comicMenu.confirmFeedback(true);

	}

}

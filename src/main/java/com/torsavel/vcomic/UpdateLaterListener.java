package com.torsavel.vcomic;

import android.content.DialogInterface;

/**
 * "以后再说": closes the dialog and the screen without downloading.
 */
class UpdateLaterListener implements DialogInterface.OnClickListener {
	final AppUpdateActivity activity;

	UpdateLaterListener(AppUpdateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}
}

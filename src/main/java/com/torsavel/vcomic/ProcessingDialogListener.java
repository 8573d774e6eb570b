/*
 * Choice handler for a confirmation dialog on the settings screen. The first choice starts a
 * ProcessingThread and shows a progress dialog; the second choice only closes the dialog.
 */
package com.torsavel.vcomic;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.torsavel.vcomic.util.ChoiceCallback;

class ProcessingDialogListener implements ChoiceCallback {
	final AppSetActivity activity;

	ProcessingDialogListener(AppSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSecondChoice(Dialog dialog) {
		dialog.dismiss();
	}

	@Override
	public void onFirstChoice(Dialog dialog) {
		dialog.dismiss();

		// The progress dialog is built once and kept on the activity, so later runs reuse it along
		// with its key listener.
		if (activity.progressDialog == null) {
			activity.progressDialog = new ProgressDialog(activity);
			activity.progressDialog.setMessage("正在处理中...");
			activity.progressDialog
					.setOnKeyListener(new ProcessingKeyListener(ProcessingDialogListener.this));
		}
		new ProcessingThread(ProcessingDialogListener.this).start();
		activity.progressDialog.show();

	}

}

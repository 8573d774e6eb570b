package com.torsavel.vcomic;

import android.content.DialogInterface;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

/**
 * "立即更新": hands the offered version to the update agent to download, then closes the screen.
 */
class UpdateConfirmListener implements DialogInterface.OnClickListener {
	final AppUpdateActivity activity;
	private final UpdateResponse response;

	UpdateConfirmListener(AppUpdateActivity activity, UpdateResponse response) {
		this.activity = activity;
		this.response = response;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		UmengUpdateAgent.startDownload(activity, response);
		dialog.dismiss();
		activity.finish();
	}
}

/*
 * Presents the update held by UpdateChecker in a dialog that back presses cannot dismiss, after
 * cancelling the matching notification. It reads the stored UpdateResponse directly, so
 * UpdateChecker must hold one before this screen starts. The two buttons hand control to
 * UpdateConfirmListener and UpdateLaterListener.
 */
package com.torsavel.vcomic;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.umeng.update.UpdateResponse;
import com.torsavel.vcomic.util.UpdateChecker;

public class AppUpdateActivity extends BaseActivity {

	@Override
	void handleMessage(Message message) {
	}

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is cancelled by the app_notify drawable id, the id it is looked up
		// under.
		notificationManager.cancel(R.drawable.app_notify);

		final UpdateResponse updateResponse = UpdateChecker.getInstance()
				.getUpdateResponse();

		AlertDialog.Builder updateBuilder = new AlertDialog.Builder(this);
		updateBuilder.setTitle("发现新版本");
		updateBuilder.setMessage("版本:" + updateResponse.version + "\n"
				+ updateResponse.updateLog);
		updateBuilder.setPositiveButton("立即更新", new UpdateConfirmListener(
				this, updateResponse));
		updateBuilder.setNegativeButton("以后再说", new UpdateLaterListener(this));
		updateBuilder.setCancelable(false);
		updateBuilder.create().show();
	}
}

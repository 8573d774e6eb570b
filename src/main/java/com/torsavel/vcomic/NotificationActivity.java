/*
 * Handles a notification tap without showing any screen: if the main activity is running, other
 * activities are closed and its first tab is focused, otherwise MainActivityGroup is started with
 * a ComicItem whose clickType is 6. It then cancels the notification and finishes.
 */
package com.torsavel.vcomic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.torsavel.vcomic.model.ComicItem;
import com.torsavel.vcomic.util.FeedbackNotifier;

/**
 * 点击了一个通知 则打开此Activity
 */
public class NotificationActivity extends BaseActivity {

	@Override
	void handleMessage(Message msg) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		XYZApplication application = (XYZApplication) getApplication();
		// Read before finishUnrelatedActivities runs, so the choice below uses the state from
		// before the cleanup.
		final boolean launch = application.hasMainActivity();
		application.finishUnrelatedActivities();

		if (launch) {
			Activity activity = application.getMainActivity();
			if (activity != null) {
				((MainActivityGroup) activity).focusTab(true, 0, null);
			}
		} else {
			ComicItem item = new ComicItem();
			item.clickType = 6;
			Intent intent = new Intent();
			intent.setClass(this, MainActivityGroup.class);
			intent.putExtra("intent_extra", item);
			startActivity(intent);
		}
		FeedbackNotifier.cancelNotification(getApplicationContext(),
				R.id.notification);
		finish();
	}

}

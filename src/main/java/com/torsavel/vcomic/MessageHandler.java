package com.torsavel.vcomic;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * The handler every screen posts to. It runs on the thread that created the screen and hands
 * each message to the screen's handleMessage; what 0 is the text ToastHelper shows at once.
 */
class MessageHandler extends Handler {
	final BaseActivity activity;

	MessageHandler(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0 && msg.obj instanceof String) {
			Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
			return;
		}
		activity.handleMessage(msg);
	}
}

package com.torsavel.vcomic;

import android.os.Handler;
import android.os.Message;

/**
 * The handler every screen posts to. It runs on the thread that created the screen and hands
 * each message to the screen's handleMessage.
 */
class MessageHandler extends Handler {
	final BaseActivity activity;

	MessageHandler(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.handleMessage(msg);
	}
}

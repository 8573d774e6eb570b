package com.torsavel.vcomic;

import android.os.Message;

import com.torsavel.vcomic.util.ReaderCallback;

/**
 * Receives WeiboCommentActivity's parsed comment page on the request thread and hands it to the
 * activity's handler: message 44 with the page, or 1003 when it could not be parsed.
 */
class WeiboCommentCallback implements ReaderCallback {

	final WeiboCommentActivity activity;

	WeiboCommentCallback(WeiboCommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void initManagers() {
	}

	/**
	 * ResponseParser reports a reply it could not parse here.
	 */
	@Override
	public void onProgress(int progress) {
		activity.handler.sendEmptyMessage(1003);
	}

	@Override
	public void onResult(Object result, int status) {
		if (result != null) {
			Message msg = new Message();
			msg.what = 44;
			msg.obj = result;
			activity.handler.sendMessage(msg);
		} else {
			activity.handler.sendEmptyMessage(1003);
		}
	}
}

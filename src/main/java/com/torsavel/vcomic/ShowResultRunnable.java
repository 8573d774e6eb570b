package com.torsavel.vcomic;

import com.torsavel.vcomic.util.ToastHelper;

/**
 * Shows the outcome of a comment or repost on the UI thread; a null message means it failed.
 */
class ShowResultRunnable implements Runnable {

	final WriteCommentActivity activity;
	private final String message;

	ShowResultRunnable(WriteCommentActivity activity, String message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public void run() {
		ToastHelper.getInstance(activity).showText(
				message != null ? message : "发送失败，请稍后重试", false);
	}
}

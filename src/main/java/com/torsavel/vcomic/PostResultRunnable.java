package com.torsavel.vcomic;

/**
 * Runs on the UI thread once Weibo has accepted the comment or repost (the parsed status is
 * passed in): tells the user and closes the screen.
 */
class PostResultRunnable implements Runnable {

	final WriteCommentActivity activity;
	private final Object result;

	PostResultRunnable(WriteCommentActivity activity, Object result) {
		this.activity = activity;
		this.result = result;
	}

	@Override
	public void run() {
		if (!activity.isFinishing()) {
			activity.showResult(activity.type == 1 ? "转发成功" : "评论成功");
			activity.finish();
		}
	}
}

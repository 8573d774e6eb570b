/*
 * Cancels the comment dialog and lifts the suspension. It sets isDirty, so a DialogDismissListener
 * on the dialog only resets that flag when the cancel closes it. The view mode goes back to 5 or
 * 2, depending on whether the toolbar is visible.
 */
package com.torsavel.vcomic;

import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.torsavel.play.comic.CustomDialog;

class CommentCancelListener implements View.OnClickListener {
	final ComicPlayActivity activity;

	private final CustomDialog dialog;

	CommentCancelListener(ComicPlayActivity activity, CustomDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		//友盟事件统计 取消
		MobclickAgent.onEvent(activity.activity, "TC_Cancel");

		// 取消
		activity.activity.isSuspended = false;
		activity.isDirty = true;

		dialog.cancel();

		if (activity.toolbar.getVisibility() == View.VISIBLE) {
			activity.viewMode = 5;
		} else {
			activity.viewMode = 2;
		}
	}
}

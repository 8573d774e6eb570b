/*
 * Accepts the text typed in the comment dialog. Blank or whitespace-only text shows a toast and
 * leaves the dialog open. Otherwise the bottom panel, toolbar and comment layout are hidden and
 * the text is stored. viewMode becomes 7, so ComicTouchListener waits for the tap that places the
 * comment.
 */
package com.torsavel.vcomic;

import android.view.View;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.torsavel.play.comic.CustomDialog;
import com.torsavel.vcomic.util.ToastHelper;

class CommentSubmitListener implements View.OnClickListener {
	final ComicPlayActivity activity;
	private final CustomDialog dialog;
	private final EditText input;

	CommentSubmitListener(ComicPlayActivity activity, EditText input,
			CustomDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
		this.input = input;
	}

	@Override
	public void onClick(View v) {
		//统计点击事件
		MobclickAgent.onEvent(activity.activity, "TC_Sure");
		//漫漫评论提交
		String content = input.getText().toString().trim();
		if (content == null || content.length() == 0) {
			ToastHelper.getInstance(activity.activity).showText(
					"吐槽内容不能为空", false);
		} else {
			activity.bottomPanel.setVisibility(View.GONE);
			activity.toolbar.setVisibility(View.GONE);
			activity.tucaoLayout.setVisibility(View.GONE);

			//设置吐槽内容
			activity.setTucaoContent(content);

			activity.viewMode = 7;
			// isDirty stops the dismiss handler from clearing the suspension, so playback stays
			// suspended until that tap.
			activity.isDirty = true;

			dialog.cancel();
		}
	}
}

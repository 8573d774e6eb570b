/*
 * Checks that WeChat is installed (error 0 if not), then shares a fixed test text to a chat.
 */
package com.torsavel.vcomic;

import android.view.View;

import com.torsavel.vcomic.util.WeChatShare;

/**
 * First test button: shares a text to a WeChat chat.
 */
class ShareWXFirstClickListener implements View.OnClickListener {

	final ShareWXActivity activity;

	ShareWXFirstClickListener(ShareWXActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!WeChatShare.isWeChatInstalled(activity)) {
			activity.showWxError(0);
			return;
		}
		// false sends to a chat rather than the timeline, and the reply goes to wxEventHandler for
		// a toast.
		WeChatShare.shareTextToWeChat(activity, "漫画分享测试", "漫画分享测试", false,
				activity.wxEventHandler);
	}
}

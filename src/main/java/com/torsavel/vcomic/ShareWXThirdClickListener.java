/*
 * Checks that WeChat is installed (error 0 if not), then shares the download page with the app
 * icon to a chat; unlike the fourth button it skips the API-support check.
 */
package com.torsavel.vcomic;

import android.view.View;

import com.torsavel.vcomic.util.WeChatShare;

/**
 * Third test button: shares the download page to a WeChat chat.
 */
class ShareWXThirdClickListener implements View.OnClickListener {

	final ShareWXActivity activity;

	ShareWXThirdClickListener(ShareWXActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!WeChatShare.isWeChatInstalled(activity)) {
			activity.showWxError(0);
			return;
		}
		// false sends to a chat; the activity's wxEventHandler turns the reply into a toast.
		WeChatShare.shareWebpageToWeChat(activity, "http://comic.example/d", "漫画分享测试",
				"漫画分享测试", R.drawable.icon, false, activity.wxEventHandler);
	}
}

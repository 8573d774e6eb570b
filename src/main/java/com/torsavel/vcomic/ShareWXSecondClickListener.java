package com.torsavel.vcomic;

import android.view.View;

import com.torsavel.vcomic.util.WeChatShare;

/**
 * Second test button: shares the app icon as an image to a WeChat chat.
 */
class ShareWXSecondClickListener implements View.OnClickListener {

	final ShareWXActivity activity;

	ShareWXSecondClickListener(ShareWXActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!WeChatShare.isWeChatInstalled(activity)) {
			activity.showWxError(0);
			return;
		}
		WeChatShare.shareImageToWeChat(activity, R.drawable.icon, "漫画分享测试", false,
				activity.wxEventHandler);
	}
}

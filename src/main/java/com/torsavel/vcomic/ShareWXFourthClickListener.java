package com.torsavel.vcomic;

import android.view.View;

import com.torsavel.vcomic.util.WeChatShare;

/**
 * Fourth test button: shares the download page to the WeChat timeline, which needs a WeChat
 * that supports it.
 */
class ShareWXFourthClickListener implements View.OnClickListener {

	final ShareWXActivity activity;

	ShareWXFourthClickListener(ShareWXActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!WeChatShare.isWeChatInstalled(activity)) {
			activity.showWxError(0);
			return;
		}
		if (!WeChatShare.isWeChatApiSupported(activity)) {
			activity.showWxError(1);
			return;
		}
		WeChatShare.shareWebpageToWeChat(activity, "http://comic.example/d", "漫画分享测试",
				"漫画分享测试", R.drawable.icon, true, activity.wxEventHandler);
	}
}

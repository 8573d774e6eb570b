/*
 * Opens a Weibo profile page for the given uid, or a public Weibo page when uid is null, inside
 * WebActivity with a fixed title extra.
 */
package com.torsavel.vcomic.util;

import android.content.Context;
import android.content.Intent;

import com.torsavel.vcomic.WebActivity;

public class WeiboProfileUtil {
	public static void openWeiboProfile(Context context, String uid){
		String weiboUrl = uid != null ? "http://weibo.com/u/" + uid : "http://weibo.cn/pub";
		Intent intent = new Intent();
		intent.setClass(context, WebActivity.class);
		intent.putExtra("web_title", "个人主页");
		intent.putExtra("web_url", weiboUrl);
		context.startActivity(intent);
	}
}

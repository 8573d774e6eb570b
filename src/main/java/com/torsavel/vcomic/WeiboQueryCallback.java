package com.torsavel.vcomic;

import android.os.Message;

import com.sina.weibo.openapi.g;
import com.sina.weibo.sdk.a.c;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of statuses/querymid.json for WebActivity's Weibo mode: the status's mid gives the
 * address of its page, which goes to the handler as message 30. A failed query sends 1001, an
 * error 1002.
 */
class WeiboQueryCallback implements g {

	final WebActivity activity;

	WeiboQueryCallback(WebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a() {
	}

	@Override
	public void a(int status) {
		activity.handler.sendEmptyMessage(1001);
	}

	@Override
	public void a(c error) {
		activity.handler.sendEmptyMessage(1002);
	}

	@Override
	public void a(String response) {
		String mid = null;
		if (response != null) {
			try {
				mid = new JSONObject(response).optString("mid", null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (activity.destroyed) {
			return;
		}
		if (mid == null || mid.length() == 0) {
			activity.handler.sendEmptyMessage(1001);
		} else {
			Message msg = new Message();
			msg.what = 30;
			msg.obj = new Object[] { activity.webView,
					"http://weibo.com/" + activity.sinaUserId + "/" + mid };
			activity.handler.sendMessage(msg);
		}
	}

	@Override
	public void b() {
	}
}

// Stand-in for the Umeng feedback SDK: the feedback conversation, kept on the device in
// SharedPreferences. sync() reports the user's new messages as sent and hands the developer's new
// replies (added with addDevReply) to the listener, once each.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

	public interface SyncListener {

		void onReceiveDevReply(List replies);

		void onSendUserReply(List replies);
	}

	private final SharedPreferences prefs;

	public Conversation(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("umeng_fb_stand_in", Context.MODE_PRIVATE);
	}

	public synchronized void addUserReply(String content) {
		add(Reply.TYPE_USER_REPLY, content);
	}

	public synchronized void addDevReply(String content) {
		add(Reply.TYPE_DEV_REPLY, content);
	}

	/** Every message so far, oldest first. */
	public synchronized List<Reply> getReplyList() {
		List<Reply> replies = new ArrayList<Reply>();
		JSONArray stored = load();
		for (int n = 0; n < stored.length(); n++) {
			replies.add(toReply(stored.optJSONObject(n)));
		}
		return replies;
	}

	/**
	 * Unlike the Umeng feedback SDK, which sends the user's replies to Umeng's server and fetches
	 * the developer's replies from it, this stub sends and fetches nothing; it only marks the
	 * stored messages as synced and reports them to the listener.
	 */
	public synchronized void sync(SyncListener listener) {
		JSONArray stored = load();
		List<Reply> sent = new ArrayList<Reply>();
		List<Reply> received = new ArrayList<Reply>();
		for (int n = 0; n < stored.length(); n++) {
			JSONObject json = stored.optJSONObject(n);
			if (json.optBoolean("synced")) {
				continue;
			}
			try {
				json.put("synced", true);
			} catch (JSONException e) {
				continue;
			}
			Reply reply = toReply(json);
			(reply instanceof DevReply ? received : sent).add(reply);
		}
		prefs.edit().putString("replies", stored.toString()).commit();
		if (listener != null) {
			listener.onSendUserReply(sent);
			listener.onReceiveDevReply(received);
		}
	}

	private void add(String type, String content) {
		JSONArray stored = load();
		Reply reply = Reply.TYPE_DEV_REPLY.equals(type) ? new DevReply() : new Reply();
		reply.type = type;
		reply.content = content;
		reply.createdAt = System.currentTimeMillis();
		reply.replyId = String.valueOf(stored.length() + 1);
		stored.put(reply.toJson());
		prefs.edit().putString("replies", stored.toString()).commit();
	}

	private JSONArray load() {
		try {
			return new JSONArray(prefs.getString("replies", "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	private static Reply toReply(JSONObject json) {
		Reply reply = Reply.TYPE_DEV_REPLY.equals(json.optString("type")) ? new DevReply() : new Reply();
		reply.type = json.optString("type");
		reply.content = json.optString("content");
		reply.replyId = json.optString("reply_id");
		reply.createdAt = json.optLong("created_at");
		return reply;
	}
}

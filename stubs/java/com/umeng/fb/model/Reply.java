// Stand-in for the Umeng feedback SDK: one message of the feedback conversation, from the user or
// from the developer.
package com.umeng.fb.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Reply {

	public static final String TYPE_USER_REPLY = "user_reply";
	public static final String TYPE_DEV_REPLY = "dev_reply";

	public String type;
	public String content;
	public String replyId;
	public long createdAt;

	public JSONObject toJson() {
		try {
			JSONObject json = new JSONObject();
			json.put("type", type);
			json.put("content", content);
			json.put("reply_id", replyId);
			json.put("created_at", createdAt);
			return json;
		} catch (JSONException e) {
			return null;
		}
	}
}

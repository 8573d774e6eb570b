// Stand-in for the Umeng feedback SDK: a developer's reply in the feedback conversation.
package com.umeng.fb.model;

public class DevReply extends Reply {

	public DevReply() {
		type = TYPE_DEV_REPLY;
	}
}

// Stand-in for the Umeng feedback SDK: the conversation stays on the device (model.Conversation);
// startFeedbackActivity() opens a dialog that shows it and takes the user's next message.
package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

public class FeedbackAgent {

	private final Context context;
	private final Conversation conversation;

	public FeedbackAgent(Context context) {
		this.context = context;
		this.conversation = new Conversation(context);
	}

	public Conversation getDefaultConversation() {
		return conversation;
	}

	/**
	 * Shows an AlertDialog instead of starting Umeng's feedback activity, so the context must be
	 * an Activity for the dialog to show.
	 */
	public void startFeedbackActivity() {
		StringBuilder text = new StringBuilder();
		for (Reply reply : conversation.getReplyList()) {
			text.append(reply instanceof DevReply ? "开发者: " : "我: ").append(reply.content).append('\n');
		}
		TextView history = new TextView(context);
		history.setText(text);
		final EditText input = new EditText(context);
		input.setHint("请输入您的意见");
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(history);
		layout.addView(input);
		ScrollView scroll = new ScrollView(context);
		scroll.addView(layout);
		new AlertDialog.Builder(context)
				.setTitle("意见反馈")
				.setView(scroll)
				.setPositiveButton("发送", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String content = input.getText().toString().trim();
						if (content.length() > 0) {
							conversation.addUserReply(content);
						}
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}

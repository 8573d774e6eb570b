/*
 * Opens the comment list when the top-bar comment button is tapped. It asks for the writer
 * straight away while the button still shows the default no-comments label.
 */
package com.torsavel.play.comic;

import android.view.View;
import android.widget.TextView;

class CommentButtonListener implements View.OnClickListener {
	final ComicPlayPanel owner;
	
	CommentButtonListener(ComicPlayPanel outer) {
		this.owner = outer;
	}
	
	@Override
	public void onClick(View v) {
		TextView showCommentBtn = (TextView) owner.toolbarTop.findViewById(R.id.show_comment_btn);
		boolean isWrite = owner.activity.getText(R.string.tv_COMMENT).equals(showCommentBtn.getText());
		owner.openComments(isWrite);
	}

}

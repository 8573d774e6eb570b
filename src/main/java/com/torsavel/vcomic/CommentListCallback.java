/*
 * Comment-sent callback bound to a CommentListActivity; its onCommentSent body is empty, so a sent
 * comment triggers nothing here.
 */
package com.torsavel.vcomic;

import com.torsavel.vcomic.interact.CommentSentCallback;

class CommentListCallback implements CommentSentCallback {
	
	final CommentListActivity activity;
    CommentListCallback (CommentListActivity activity)
    {
    	this.activity=activity;
    }
			@Override
			public void onCommentSent() {
			}
			
}

/*
 * Row holder for a top-level comment: the ReplyHolder fields plus the container that
 * CommentListAdapter fills with reply views.
 */
package com.torsavel.vcomic.adapter;

import android.widget.LinearLayout;

import java.util.LinkedList;

class CommentHolder extends ReplyHolder {
    private LinkedList replyQueue = new LinkedList();
    public LinearLayout replyContainer;
}

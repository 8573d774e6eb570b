/*
 * Views and data map of one comment or reply. An instance found in a view's tag makes
 * CommentListAdapter.onClick open the menu for dataTag.
 */
package com.torsavel.vcomic.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ReplyHolder {
    public Object dataTag;
    public ImageView avatar;
    public TextView nameText;
    public TextView timeText;
    public TextView contentText;
    public ImageView vipBadge;
    public View divider;
}

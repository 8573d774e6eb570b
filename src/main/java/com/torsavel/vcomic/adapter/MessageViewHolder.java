/*
 * Caches the views of one message row and is stored in the row's tag for reuse.
 */
package com.torsavel.vcomic.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class MessageViewHolder {
	public TextView name;
	public TextView content;
	public ImageView avatar;
	public TextView subtitle;
	public View divider;
}

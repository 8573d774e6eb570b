/*
 * Builds a BadgeView over a given view with a single-space label and 8.5 text size, calls its a()
 * method and wraps it in a BadgeAnchor. The two factories differ only in the background drawable:
 * a fixed one or a caller-given id.
 */
package com.torsavel.vcomic.util;

import android.content.Context;
import android.view.View;

import com.readystatesoftware.viewbadger.BadgeView;
import com.torsavel.vcomic.R;
import com.torsavel.vcomic.model.BadgeAnchor;

public class BadgeUtil {

	public static final BadgeAnchor createBadge(Context context,View attachTo){
		BadgeView num_unread = new BadgeView(context, attachTo);
	    num_unread.setText(" ");
	    num_unread.setTextSize(8.5f);
	    num_unread.setBackgroundResource(R.drawable.badge_comment);
	    num_unread.a();
		return new BadgeAnchor(num_unread,attachTo,true);
	}

	public static final BadgeAnchor createBadgeWithBackground(Context context,View attachTo,int backgroundId){
		BadgeView num_unread = new BadgeView(context, attachTo);
		num_unread.setText(" ");
		num_unread.setTextSize(8.5f);
		num_unread.setBackgroundResource(backgroundId);
		num_unread.a();
		return new BadgeAnchor(num_unread,attachTo,true);
	}
}

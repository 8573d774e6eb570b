/*
 * Groups a badge view, its anchor view and a visibility flag. The empty constructor leaves them
 * null and false.
 */
package com.torsavel.vcomic.model;

import android.view.View;

import com.readystatesoftware.viewbadger.BadgeView;

public class BadgeAnchor {
	public BadgeView badge;
	public boolean visible;
	public View anchor;

	public BadgeAnchor() {
	}

	public BadgeAnchor(BadgeView badge, View anchor, boolean visible) {
		this.badge = badge;
		this.anchor = anchor;
		this.visible = visible;
	}
}

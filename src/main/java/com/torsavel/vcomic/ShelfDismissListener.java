package com.torsavel.vcomic;

import android.widget.PopupWindow;

/**
 * When the shelf/recent switch menu closes, the tip arrow in the title goes back to its folded
 * look.
 */
class ShelfDismissListener implements PopupWindow.OnDismissListener {
	final BookShelfGroup group;

	ShelfDismissListener(BookShelfGroup group) {
		this.group = group;
	}

	@Override
	public void onDismiss() {
		group.tipIcon.setBackgroundResource(group.themeManager.tipCollapsedBg);
	}
}

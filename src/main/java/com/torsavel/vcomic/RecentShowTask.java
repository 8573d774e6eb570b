package com.torsavel.vcomic;

/**
 * Posted after a tap on the recent item: the switch menu is closed, also when login is asked
 * first and the tab does not change yet.
 */
class RecentShowTask implements Runnable {
	final BookShelfGroup group;

	RecentShowTask(BookShelfGroup group) {
		this.group = group;
	}

	@Override
	public void run() {
		if (group.popupWindow.isShowing()) {
			group.popupWindow.dismiss();
		}
	}
}

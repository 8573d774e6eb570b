package com.torsavel.vcomic;

/**
 * Posted by showRecentTab: marks the recent item in the switch menu and puts the bar in recent
 * mode.
 */
class ShelfTabSwitchTask implements Runnable {
	final BookShelfGroup group;

	ShelfTabSwitchTask(BookShelfGroup group) {
		this.group = group;
	}

	@Override
	public void run() {
		group.applyTabSelection(1);
		group.setMode(1003);
	}
}

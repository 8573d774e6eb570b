package com.torsavel.vcomic;

/**
 * Posted by showShelfTab on a switch back from the recent tab: hides the recent page by making
 * the shelf page current again.
 */
class ShelfHideTask implements Runnable {
	final BookShelfGroup group;

	ShelfHideTask(BookShelfGroup group) {
		this.group = group;
	}

	@Override
	public void run() {
		group.tabHost.setCurrentTab(0);
	}
}

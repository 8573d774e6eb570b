package com.torsavel.vcomic;

/**
 * Posted by showShelfTab: marks the shelf item in the switch menu and puts the bar in shelf mode.
 */
class ShelfShowTask implements Runnable {
	final BookShelfGroup group;

	ShelfShowTask(BookShelfGroup group) {
		this.group = group;
	}

	@Override
	public void run() {
		group.applyTabSelection(0);
		group.setMode(1001);
	}
}

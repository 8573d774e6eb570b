package com.cyrolin.p2f.cartoon;

/**
 * Posted by newsImageView after a single tap. When the double-tap timeout passes without a second
 * press, it clears the pending tap and runs the tap on the stored release event: an edge tap turns
 * the page.
 */
class DelayedTapAction implements Runnable {
	private final newsImageView view;

	DelayedTapAction(newsImageView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.tapRunnable = null;
		view.tapPending = false;
		if (view.lastEvent != null) {
			view.handleTap(view.lastEvent);
		}
	}
}

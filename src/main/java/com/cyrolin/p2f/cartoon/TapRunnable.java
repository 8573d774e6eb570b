package com.cyrolin.p2f.cartoon;

/**
 * Posted by the inner player after a single tap. When the double-tap timeout passes without a
 * second press, it clears the pending tap, so the next ACTION_DOWN starts a new tap instead of
 * counting as a double tap. The tap zones themselves are handled in onTouchEvent.
 */
class TapRunnable implements Runnable {
	private final P2fInnerComicPlayer player;

	TapRunnable(P2fInnerComicPlayer player) {
		this.player = player;
	}

	@Override
	public void run() {
		player.tapRunnable = null;
		player.tapPending = false;
	}
}

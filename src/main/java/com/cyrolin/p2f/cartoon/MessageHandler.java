package com.cyrolin.p2f.cartoon;

import android.os.Handler;
import android.os.Message;

/**
 * Runs the inner player's view steps on the thread that built it. 0: page switched, fit the page.
 * 1: move to the current panel. 2: scroll a zoomed page up, 3: down. 5: zoom the page to single
 * page mode. 6: a page was stored; data "downloadPageIndex" tells which. Other codes are ignored.
 */
class MessageHandler extends Handler {
	private final P2fInnerComicPlayer player;

	MessageHandler(P2fInnerComicPlayer player) {
		this.player = player;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			player.applyCurrentPage_1();
			break;
		case 1:
			player.animateToSubPage_1();
			break;
		case 2:
			player.scrollUp();
			break;
		case 3:
			player.scrollDown();
			break;
		case 5:
			player.layoutCurrentPage();
			break;
		case 6:
			P2fInnerComicPlayer.access$1200(player, msg.getData().getInt("downloadPageIndex"));
			break;
		default:
			break;
		}
	}
}

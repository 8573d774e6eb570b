/*
 * Routes clicks by view id to the activity's player: 8, 9 and 10 call showPage with 0, 1 and 2,
 * and the other ids pause, resume or set a frame index.
 */
package com.cyrolin.p2fPlayerTest;

import android.view.View;

class PlayerControlListener implements View.OnClickListener {
	final PlayerActivity activity;

	PlayerControlListener(PlayerActivity act) {
		activity = act;
	}

	@Override
	public void onClick(View v) {
		// An id with no case falls through and does nothing.
		switch(v.getId()){	
		case 2:
			activity.player.resume();
			break;
		case 3:
			activity.player.pause();
			break;
		case 8:  //混合模式
			activity.player.showPage(0);			
			break;
		case 9: //页模式
			activity.player.showPage(1);			
			break;
		case 10: //帧模式
			activity.player.showPage(2);			
			break;
		case 11:
			activity.player.setFrameIndex(5);			
			break;
		case 5:
			activity.player.setFrameIndex(0);
			break;
		case 6:
			activity.player.setFrameIndex(5);
			break;
		case 7:
			activity.player.setFrameIndex(10);
			break;
		
		}
		
		return;
	}
}

/*
 * Clears the layout's touch block when a queued message arrives. Message 1 also resets the
 * centre-tap flag and updates the menu's page info, but only if touches were still blocked.
 */
package com.torsavel.play.comic;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler {
	
	final TucaoRelativeLayout layout;
	
	RefreshHandler(TucaoRelativeLayout parent) {
		layout = parent;
	}
	
	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			
			if (layout.blockTouch) {
				layout.centerTapped = false;
				layout.activity.comicMenu.updatePageInfo();
			}
			layout.blockTouch = false;
			break;
			
		case 2:
			
			layout.blockTouch = false;
			break;
		}
		
		super.handleMessage(message);
	}
}

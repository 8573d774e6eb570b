package com.torsavel.play.comic;

import android.os.Handler;
import android.os.Message;

/**
 * Message 1 ends touch interception. If interception was on, it also clears centerTapped and shows
 * the comic menu. Message 2 only ends interception, and other codes are ignored.
 */
class PlayContainerHandler extends Handler {
    final PlayContainer owner;

    PlayContainerHandler(PlayContainer playContainer) {
        this.owner = playContainer;
    }

    public void handleMessage(final Message msg) {
        switch (msg.what) {
            case 1: {
            	if(owner.interceptTouches){
            		owner.centerTapped = false;
            		owner.activity.comicMenu.updatePageInfo();
            	}
                owner.interceptTouches = false;
                break;
            }
            case 2: {
                owner.interceptTouches = false;
                break;
            }
        }
        super.handleMessage(msg);
    }
}

/*
 * Opens the page panel. isPanelOpen is set before the bars collapse, so togglePanels keeps the
 * bottom bar's style. It then marks the activity suspended and adds a new PageFlipper's container
 * to the play container.
 */
package com.torsavel.play.comic;

import android.view.View;
import android.view.ViewGroup;

class TucaoButtonListener implements View.OnClickListener {
	final ComicPlayPanel owner;
	
	TucaoButtonListener(ComicPlayPanel outer) {
		this.owner = outer;
	}
	
    @Override
	public void onClick(View v) {
    	owner.activity.isPanelOpen = true;
    	owner.setPanelsVisible(false);
    	
    	//标记Activity状态是暂停状态
    	owner.activity.isSuspended = true;
    	
    	owner.activity.pagePanel = new PageFlipper(owner.activity);
		
    	ViewGroup pageFlipperLayout = owner.activity.pagePanel.getContainer();
    	owner.activity.playContainer.addView(pageFlipperLayout);
	}
}

/*
 * Runs when PageFlipper's slide animation ends and closes the flipper overlay. It clears the
 * flipper's animating flag and the activity's panel and suspend flags, then removes the flipper
 * container from the play container. It then shows or hides the bottom panel according to local
 * playback and showTucao. When firstPlay is set or savedVersionCode is below the installed version
 * code, it also saves firstPlay as false and posts message 8 to the activity handler.
 */
package com.torsavel.play.comic;

import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.torsavel.vcomic.R;
import com.torsavel.vcomic.util.AppHelper;

class FlipAnimationListener implements Animation.AnimationListener {
    final PageFlipper owner;

    FlipAnimationListener(PageFlipper pageFlipper) {
        this.owner = pageFlipper;
    }

    public void onAnimationEnd(final Animation animation) {
    	// Clearing this lets PageFlipper act on taps and flings again, since it ignores them while
    	// the slide runs.
    	owner.animating = false;
    	owner.activity.isPanelOpen = false;
    	owner.activity.isSuspended = false;
    	owner.activity.playContainer.removeView(owner.container);
    	if(owner.activity.isLocal) {
    		if(owner.activity.bottomPanel != null) owner.activity.bottomPanel.setVisibility(View.GONE);
    	} else if(owner.activity.showTucao) {
    		
    		owner.activity.bottomPanel.setVisibility(View.VISIBLE);
    		// Only view mode 5 also restyles the bottom panel, tints the button text and shows the
    		// toolbar and tucao layout.
    		if(owner.activity.viewMode == 5) {
	    		owner.activity.bottomPanel.setBackgroundResource(R.drawable.transparent_title_selector);
	    		TextView tucaoButton = (TextView)owner.activity.bottomPanel.findViewById(R.id.view_discovery_select);
	    		tucaoButton.setTextColor(Color.parseColor("#ffbc100b"));
	    		owner.activity.toolbar.setVisibility(View.VISIBLE);
	    		owner.activity.tucaoLayout.setVisibility(View.VISIBLE);
    		}
    	}
    	
    	if(owner.activity.firstPlay || owner.activity.savedVersionCode < AppHelper.getVersionCode(owner.activity)) {
    		owner.activity.firstPlay = false;
    		// Saving false here means the message-8 step repeats only when the stored version code
    		// is lower than the installed one.
    		owner.activity.setFirstPlay(owner.activity.firstPlay);
    		owner.activity.handler.sendEmptyMessage(8);
    	}
    }

    public void onAnimationRepeat(final Animation animation) {}

    public void onAnimationStart(final Animation animation) {}
}

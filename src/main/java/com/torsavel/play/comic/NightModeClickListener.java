/*
 * Toggles auto-play from the bottom bar. It flips isPlaying, swaps the icon, and either schedules
 * the handler's message 3 after autoTimeMs or removes any pending one. It then persists the choice
 * in PlaySettings and collapses the bars.
 */
package com.torsavel.play.comic;

import android.view.View;

import com.torsavel.vcomic.util.PlaySettings;

class NightModeClickListener implements View.OnClickListener {
	final ComicPlayPanel owner;
	
	NightModeClickListener(ComicPlayPanel outer) {
		this.owner = outer;
	}

	@Override
	public void onClick(View v) {
		if (owner.activity.isPlaying) {
			owner.activity.isPlaying = false;
			owner.activity.isSuspended = false;
			owner.nightIcon.setImageResource(owner.activity.themeManager.autoPlayIcon);
			owner.activity.handler.removeMessages(3);
		} else {
			owner.activity.isPlaying = true;
			owner.activity.isSuspended = false;
			owner.nightIcon.setImageResource(owner.activity.themeManager.autoPlayOnIcon);
			owner.activity.handler.sendEmptyMessageDelayed(3, owner.activity.autoTimeMs);
		}
		PlaySettings.setAutoPlay(owner.activity, owner.activity.isPlaying);
		owner.setPanelsVisible(owner.activity.showTucao);
	}
}

/*
 * Handles the back entry by always finishing the player. For online comics only, it also reports
 * read progress after finishing.
 */
package com.torsavel.play.comic;

import android.view.View;

class ControlsClickListener implements View.OnClickListener {
	final ComicPlayPanel owner;
	
	ControlsClickListener(ComicPlayPanel outer) {
		this.owner = outer;
	}

	@Override
	public void onClick(View v) {
		if (owner.activity.isLocal) {
			owner.activity.finishPlay();
		} else {
			owner.activity.finishPlay();
			owner.activity.reportReadProgress();
		}
	}
}

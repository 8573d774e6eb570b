/*
 * Listener for the replay button of the end-of-page dialog; a click runs an empty handler.
 */
package com.cyrolin.p2fPlayerTest;

import android.content.DialogInterface;

class ReplayClickListener implements DialogInterface.OnClickListener {
	final PlayerActivity activity;

	ReplayClickListener(PlayerActivity act) {
		activity = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

	
}

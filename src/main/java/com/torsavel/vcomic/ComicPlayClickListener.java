/*
 * Click handler that calls finishPlay on the activity's own activity field, whichever view was
 * clicked.
 */
package com.torsavel.vcomic;

import android.view.View;

class ComicPlayClickListener  implements View.OnClickListener {

	final ComicPlayActivity activity;

	ComicPlayClickListener(ComicPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.activity.finishPlay();
	}

}

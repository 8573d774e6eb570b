/*
 * Closes the playing activity when the loading screen's back button is clicked.
 */
package com.torsavel.play.comic;

import android.view.View;

class FinishClickListener implements View.OnClickListener{
	final LoadingView owner;
	
	FinishClickListener(LoadingView loadingView) {
		owner = loadingView;
	}

	@Override
	public void onClick(View view) {
		owner.activity.finish();
	}
	
}

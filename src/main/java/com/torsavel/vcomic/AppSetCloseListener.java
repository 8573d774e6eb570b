/*
 * Click handler that finishes the AppSetActivity passed to its constructor, whatever view was
 * clicked.
 */
package com.torsavel.vcomic;

import android.view.View;

class AppSetCloseListener implements View.OnClickListener {
	final AppSetActivity activity;
	AppSetCloseListener(AppSetActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}
}

/*
 * Close button of the last-page dialog built by ComicPlayCallback. A tap only dismisses the
 * dialog, so the reader stays on the last page.
 */
package com.torsavel.vcomic;

import android.app.Dialog;
import android.view.View;

class DismissClickListener implements android.view.View.OnClickListener {

	private final Dialog dialog;
	final ComicPlayCallback owner;

	DismissClickListener(ComicPlayCallback comicPlayCallback, Dialog dialog) {
		this.owner = comicPlayCallback;
		this.dialog = dialog;
	}
	//对话框消失
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

}

/*
 * Next-chapter button of ComicPlayCallback's last-page dialog. The dialog is dismissed before
 * loadNextChapter ends playback and opens the next chapter.
 */
package com.torsavel.vcomic;

import android.app.Dialog;
import android.view.View;

class NextChapterClickListener implements View.OnClickListener {

	private final Dialog dialog;
	final ComicPlayCallback owner;

	NextChapterClickListener(ComicPlayCallback comicPlayCallback, Dialog dialog) {
		this.owner = comicPlayCallback;
		this.dialog = dialog;
	}
	//读取下一章节
	@Override
	public void onClick(View v) {
		dialog.dismiss();
		owner.loadNextChapter();

	}

}

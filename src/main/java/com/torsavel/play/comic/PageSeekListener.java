/*
 * Lets the page bar move between frames. While dragging it updates the n/total text, and on
 * release it jumps the player to the chosen frame and collapses the bars. Single-page chapters are
 * pinned at progress 1 and ignored.
 */
package com.torsavel.play.comic;

import android.widget.SeekBar;

class PageSeekListener implements SeekBar.OnSeekBarChangeListener {
	final ComicPlayPanel owner;
	
	PageSeekListener(ComicPlayPanel outer) {
		this.owner = outer;
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (this.owner.pageCount <= 1)
			return;
		
		int curPage = seekBar.getProgress();
		int ctX = owner.activity.player.getCurrentFrameIndex();
		// Releasing on the current frame does nothing, so the bars stay open.
		if (curPage != ctX) {
			this.owner.activity.player.setFrameIndex(curPage);
			this.owner.setPanelsVisible(this.owner.activity.showTucao);
			this.owner.activity.isSuspended = false;
		}
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (this.owner.pageCount > 1) {
			String text = new StringBuilder(String.valueOf(progress + 1)).append("/")
					.append(this.owner.pageCount).toString();
			this.owner.pageText.setText(text);
		} else
			this.owner.pageSeekBar.setProgress(1);
	}
}

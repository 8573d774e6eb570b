/*
 * Forwards a click to the owning ComicPlayPanel's shareComic method, passing true.
 */
package com.torsavel.play.comic;

import android.view.View;

class ShowPanelListener implements View.OnClickListener {
    final ComicPlayPanel owner;

    ShowPanelListener(ComicPlayPanel comicplayPanel) {
        this.owner = comicplayPanel;
    }

    public void onClick(final View v) {
    	this.owner.shareComic(true);
    }
}

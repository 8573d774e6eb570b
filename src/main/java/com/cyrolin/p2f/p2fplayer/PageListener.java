/*
 * Callbacks for page changes and for frames being loaded and shown.
 */
package com.cyrolin.p2f.p2fplayer;

public interface PageListener {
	void onPageChanged(int oldIndex, int newIndex);
	void onFrameLoaded(FrameInfo fi, int pageIndex);
	void onFrameShown(FrameInfo fi, int pageIndex);
}

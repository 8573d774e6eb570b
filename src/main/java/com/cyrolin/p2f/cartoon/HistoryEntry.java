package com.cyrolin.p2f.cartoon;

/**
 * One entry of the inner player's download queue. pageIndex stays -1 until set, which
 * preloadNext drops as stale.
 */
public class HistoryEntry {
	public int pageIndex = -1;

	public HistoryEntry() {
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
}

/*
 * Callback contract for reporting changes to a chapter task and to a book's completion status.
 */
package com.torsavel.vcomic.download;

public interface DownloadListener {

	void onChapterChanged(ChapterDownloadTask task);

	void onBookStatusChanged(String bookId, boolean isComplete);
}

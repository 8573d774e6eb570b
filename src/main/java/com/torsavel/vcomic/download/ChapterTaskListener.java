/*
 * Callbacks from ChapterDownloadTask: a cancel from its dialog, or all pages found locally.
 */
package com.torsavel.vcomic.download;

public interface ChapterTaskListener {

	public void onTaskCancelled();

	public void onTaskFinished(ChapterDownloadTask task);
}

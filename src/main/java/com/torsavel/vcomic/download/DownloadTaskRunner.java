/*
 * Runnable that enqueues one chapter on a worker thread and then sets its autoStart flag again,
 * which startChapterDownload cleared before starting it.
 */
package com.torsavel.vcomic.download;

class DownloadTaskRunner implements Runnable {

    final DownloadManager manager;
    private final ChapterDownloadTask chapter;
    private final boolean resume;

    DownloadTaskRunner(DownloadManager manager, ChapterDownloadTask chapter, boolean resume) {
        this.manager = manager;
        this.chapter = chapter;
        this.resume = resume;
    }

    @Override
    public void run() {
        manager.downloadChapter(null, chapter, resume);
        chapter.autoStart = true;
    }
}

/*
 * Click handler for a child row's state icon. It passes the fields of its ChapterDownloadTask, a
 * false flag and the task itself to DownloadManager.addChapter. The adapter is not refreshed here,
 * so the row changes only when the list is next rebuilt or redrawn.
 */
package com.torsavel.vcomic.adapter;

import android.view.View;

import com.torsavel.vcomic.download.ChapterDownloadTask;

class StartDownloadListener implements View.OnClickListener {
    final DownloadListAdapter owner;
    private final ChapterDownloadTask item;

    StartDownloadListener(DownloadListAdapter downloadListAdapter, ChapterDownloadTask chapterDownloadTask) {

        this.owner = downloadListAdapter;
        this.item = chapterDownloadTask;
    }


    @Override
    public void onClick(View view) {
        this.owner.downloadManager.addChapter(this.item.chapterPosition, this.item.comicName2, this.item.comicId2, this.item.comicCover, this.item.chapterName, this.item.chapterId, this.item.configLink, this.item.authorId, false, this.item);
    }
}

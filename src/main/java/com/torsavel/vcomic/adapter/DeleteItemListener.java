/*
 * Click handler for a child row's delete icon. It asks the adapter to confirm action 2 for this
 * chapter task, with the chapter name as the dialog text, and ActionDialogCallback calls
 * onChapterFinished once the first choice is picked.
 */
package com.torsavel.vcomic.adapter;

import android.view.View;

import com.torsavel.vcomic.download.ChapterDownloadTask;

class DeleteItemListener implements View.OnClickListener {
    final DownloadListAdapter owner;
    private final ChapterDownloadTask item;

    DeleteItemListener(DownloadListAdapter downloadListAdapter, ChapterDownloadTask chapterDownloadTask) {

        this.owner = downloadListAdapter;
        this.item = chapterDownloadTask;
    }


    @Override
    public void onClick(View view) {
        this.owner.showConfirmDialog(2, this.item, this.item.chapterName);
    }
}

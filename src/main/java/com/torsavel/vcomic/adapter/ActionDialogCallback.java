/*
 * Handles the two buttons of the confirm dialog opened by DownloadListAdapter.showConfirmDialog,
 * acting on the stored action code and payload. Action 1 comes from GroupActionListener with a
 * group name string as payload, and it runs ActionRunnable on a new thread. Action 2 comes from
 * DeleteItemListener with a ChapterDownloadTask as payload. It calls onChapterFinished on the
 * calling thread and then refreshes the owning adapter.
 */
package com.torsavel.vcomic.adapter;

import android.app.Dialog;

import com.torsavel.vcomic.download.ChapterDownloadTask;
import com.torsavel.vcomic.download.DownloadFilter;
import com.torsavel.vcomic.util.ChoiceCallback;

class ActionDialogCallback implements ChoiceCallback {
    private final int action;
    private final Object payload;
    final DownloadListAdapter owner;

    ActionDialogCallback(DownloadListAdapter downloadListAdapter, int action, Object payload) {

        this.owner = downloadListAdapter;
        this.action = action;
        this.payload = payload;
    }


    /**
     * The second button only dismisses the dialog, and no download action runs.
     */
    @Override
    public void onSecondChoice(Dialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onFirstChoice(Dialog dialog) {
        // The action code is set once in the constructor; showConfirmDialog passes 1 for a group
        // and 2 for a single task.
        switch (this.action) {

            case 1:
                dialog.dismiss();
                this.owner.activity.syncVersionCode();
                // The queue work runs off the calling thread and no refresh happens here;
                // ActionRunnable reports back through the activity handler when it ends.
                new Thread(new ActionRunnable(this, this.payload)).start();
                return;
            case 2:
                dialog.dismiss();
                // Modes 1001 and 1002 make the same call. In any other mode nothing is passed to
                // the manager, but the list is still refreshed below.
                if (this.owner.mode == 1001) {
                    this.owner.downloadManager.onChapterFinished((ChapterDownloadTask) this.payload, DownloadFilter.ALL, true, true);
                } else if (this.owner.mode == 1002) {
                    this.owner.downloadManager.onChapterFinished((ChapterDownloadTask) this.payload, DownloadFilter.ALL, true, true);
                }
                this.owner.refresh("");
                return;
            // Any other action code returns without dismissing the dialog.
            default:
                return;
        }
    }
}

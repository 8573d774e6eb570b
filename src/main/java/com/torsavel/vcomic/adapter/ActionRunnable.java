/*
 * Background work for group action 1. It processes the owning adapter's download queue for one
 * comic key, using the DOWNLOADING filter in mode 1001 and DOWNLOADED in mode 1002, and then
 * signals the activity's handler.
 */
package com.torsavel.vcomic.adapter;

import com.torsavel.vcomic.download.DownloadFilter;

class ActionRunnable implements Runnable {
    private final Object payload;
    final ActionDialogCallback callback;

    ActionRunnable(ActionDialogCallback actionDialogCallback, Object payload) {

        this.callback = actionDialogCallback;
        this.payload = payload;
    }


    @Override
    public void run() {
        if (this.callback.owner.mode == 1001) {
            this.callback.owner.downloadManager.processQueue((String) this.payload, DownloadFilter.DOWNLOADING, true);
        } else if (this.callback.owner.mode == 1002) {
            this.callback.owner.downloadManager.processQueue((String) this.payload, DownloadFilter.DOWNLOADED, true);
        }
        // Message 27 is sent in every mode, even when neither branch ran. Control goes back to the
        // activity through its handler rather than touching views from this thread.
        this.callback.owner.activity.handler.sendEmptyMessage(27);
    }
}

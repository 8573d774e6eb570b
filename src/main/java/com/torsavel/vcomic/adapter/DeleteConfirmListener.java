/*
 * Handles the two buttons of the delete-history confirmation dialog. The first confirms: it closes
 * the dialog, clears dialogShowing, shows the host's loading dialog and asks the adapter to delete
 * that comic's history. The second only closes the dialog.
 */
package com.torsavel.vcomic.adapter;

import android.app.Dialog;

import com.torsavel.vcomic.util.ChoiceCallback;

class DeleteConfirmListener implements ChoiceCallback {
    private final String comicId;
    final RecentReadAdapter adapter;

    DeleteConfirmListener(RecentReadAdapter adapter, String comicId) {
        this.adapter = adapter;
        this.comicId = comicId;
    }

    @Override
    public void onSecondChoice(Dialog dlg) {
        adapter.dialogShowing = false;
        dlg.dismiss();
    }

    @Override
    public void onFirstChoice(Dialog dlg) {
        dlg.dismiss();
        adapter.dialogShowing = false;
        adapter.recentActivity.showLoadingDialog();
        adapter.deleteHistory(comicId);
    }
}

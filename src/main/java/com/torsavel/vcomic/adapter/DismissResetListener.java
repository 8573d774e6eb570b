/*
 * Clears the adapter's dialogShowing flag however the delete dialog is dismissed, not only through
 * its buttons, so a later long click can open another.
 */
package com.torsavel.vcomic.adapter;

import android.content.DialogInterface;

class DismissResetListener implements DialogInterface.OnDismissListener {
    final RecentReadAdapter adapter;

    DismissResetListener(RecentReadAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onDismiss(DialogInterface arg0) {
        adapter.dialogShowing = false;
    }
}

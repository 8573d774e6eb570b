/*
 * Clears the adapter's dialogShowing flag whenever the delete dialog closes, whether through a
 * choice or any other dismissal.
 */
package com.torsavel.vcomic.adapter;

import android.content.DialogInterface;

class ShelfDismissListener implements DialogInterface.OnDismissListener {
    final BookShelfItemAdapter adapter;

    ShelfDismissListener(BookShelfItemAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.adapter.dialogShowing = false;
    }
}

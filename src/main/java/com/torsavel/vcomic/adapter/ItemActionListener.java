/*
 * Handles a tap on a cell's delete icon. When no delete dialog is open, it sets the adapter's
 * dialogShowing flag and gives the adapter a new delete dialog for the stored entry. Setting the
 * flag before the dialog is built means repeated taps open only one.
 */
package com.torsavel.vcomic.adapter;

import android.view.View;

class ItemActionListener implements View.OnClickListener {
    private String rootPath;
    final BookShelfItemAdapter adapter;
    private String name;
    private String compressPath;
    private boolean isLocal;

    public ItemActionListener(BookShelfItemAdapter adapter, String name, String compressPath, boolean isLocal) {
        this.adapter = adapter;
        this.name = name;
        this.compressPath = compressPath;
        this.isLocal = isLocal;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    @Override
    public void onClick(View view) {
        if (!this.adapter.dialogShowing) {
            this.adapter.dialogShowing = true;
            this.adapter.setCurrentDialog(this.adapter.createDeleteDialog(this.name, this.compressPath, this.isLocal, this.rootPath));
        }
    }
}

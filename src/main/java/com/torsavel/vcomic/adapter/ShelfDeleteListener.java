/*
 * Answers the delete confirmation dialog built by BookShelfItemAdapter.createDeleteDialog, and
 * both choices clear dialogShowing and dismiss. Confirming an online comic records its id in the
 * activity's pendingComicId and sends a bookshelf request with the user's token, leaving items
 * untouched. Confirming a local book removes its row and files, then reloads the shelf with the
 * loader that matches syncVersionCode() and redraws.
 */
package com.torsavel.vcomic.adapter;

import android.app.Dialog;

import com.torsavel.common.AccountManager;
import com.torsavel.vcomic.model.UserAuthToken;
import com.torsavel.vcomic.util.ChoiceCallback;

class ShelfDeleteListener implements ChoiceCallback {
    final BookShelfItemAdapter adapter;
    private final boolean isLocal;
    /**
     * Holds the comic id for online entries and the compressed file path for local ones.
     */
    private final String compressPath;
    private final String rootPath;

    ShelfDeleteListener(BookShelfItemAdapter adapter, boolean isLocal, String compressPath, String rootPath) {
        this.adapter = adapter;
        this.isLocal = isLocal;
        this.compressPath = compressPath;
        this.rootPath = rootPath;
    }

    @Override
    public void onSecondChoice(Dialog dialog) {
        this.adapter.dialogShowing = false;
        dialog.dismiss();
    }

    @Override
    public void onFirstChoice(Dialog dialog) {
        this.adapter.dialogShowing = false;
        dialog.dismiss();
        if (!this.isLocal) {
            this.adapter.shelfActivity.pendingComicId = this.compressPath;
            UserAuthToken authToken = AccountManager.getAuthToken(this.adapter.context);
            this.adapter.shelfActivity.comicLoader.bookshelfAction(authToken.getToken(), this.compressPath, 1);
        } else {
            this.adapter.deleteLocalBook(this.compressPath, this.rootPath);
            if (this.adapter.shelfActivity.syncVersionCode() == null) {
                this.adapter.loadNoEnterShelf("getDeleteDialog");
            } else {
                this.adapter.loadShelfData("getDeleteDialog");
            }
            this.adapter.notifyDataSetChanged();
        }
    }
}

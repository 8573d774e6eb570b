/*
 * Forwards a confirm-button click to onConfirm with the stored dialog; the callback is called
 * without a null check, so it must be set.
 */
package com.torsavel.vcomic.util;

import android.view.View;

import com.torsavel.play.comic.CustomDialog;

class ConfirmClickListener implements View.OnClickListener {

    private final ConfirmCallback callback;
    private final CustomDialog dialog;

    ConfirmClickListener(ConfirmCallback callback, CustomDialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        callback.onConfirm(dialog);
    }
}

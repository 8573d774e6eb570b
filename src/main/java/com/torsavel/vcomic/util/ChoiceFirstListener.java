/*
 * Forwards a click on a dialog's first button to onFirstChoice with the stored dialog; a null
 * callback makes the click do nothing.
 */
package com.torsavel.vcomic.util;

import android.view.View;

import com.torsavel.play.comic.CustomDialog;

class ChoiceFirstListener implements View.OnClickListener {

    private final ChoiceCallback callback;
    private final CustomDialog dialog;

    ChoiceFirstListener(ChoiceCallback callback, CustomDialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (callback != null) {
            callback.onFirstChoice(dialog);
        }
    }
}

/*
 * Forwards a click on a dialog's second button to onSecondChoice with the stored dialog; a null
 * callback makes the click do nothing.
 */
package com.torsavel.vcomic.util;

import android.view.View;

import com.torsavel.play.comic.CustomDialog;

class ChoiceSecondListener implements View.OnClickListener {

    private final ChoiceCallback callback;
    private final CustomDialog dialog;

    ChoiceSecondListener(ChoiceCallback callback, CustomDialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (callback != null) {
            callback.onSecondChoice(dialog);
        }
    }
}

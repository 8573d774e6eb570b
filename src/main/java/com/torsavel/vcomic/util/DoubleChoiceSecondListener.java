/*
 * Forwards a click on the double-choice dialog's second button to onSecondChoice with the stored
 * dialog; a null callback makes it do nothing.
 */
package com.torsavel.vcomic.util;

import android.view.View;

import com.torsavel.play.comic.CustomDialog;

class DoubleChoiceSecondListener implements View.OnClickListener {

    private final ChoiceCallback callback;
    private final CustomDialog dialog;

    DoubleChoiceSecondListener(ChoiceCallback callback, CustomDialog dialog) {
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

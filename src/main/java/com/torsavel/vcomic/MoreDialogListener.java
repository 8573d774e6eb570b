/*
 * Choice callback for a dialog: the first choice calls logout on MoreActivity before dismissing,
 * and the second only dismisses.
 */
package com.torsavel.vcomic;

import android.app.Dialog;

import com.torsavel.vcomic.util.ChoiceCallback;

class MoreDialogListener implements ChoiceCallback {
    final MoreActivity activity;

    MoreDialogListener(MoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSecondChoice(Dialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onFirstChoice(Dialog dialog) {
        this.activity.logout();
        dialog.dismiss();
    }
}

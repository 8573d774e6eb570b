/*
 * Choice callback for a two-button dialog: the second choice only dismisses it, while the first
 * dismisses it, calls the application's exit and then finishes the activity.
 */
package com.torsavel.vcomic;

import android.app.Dialog;

import com.torsavel.vcomic.util.ChoiceCallback;

class AppExitListener implements ChoiceCallback {
    final MainActivityGroup activity;

    AppExitListener(MainActivityGroup activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSecondChoice(Dialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onFirstChoice(Dialog dialog) {
        dialog.dismiss();
        ((XYZApplication) activity.getApplication()).exit();
        activity.finish();
    }
}

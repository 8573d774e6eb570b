/*
 * Called when a confirm dialog's button is pressed, with that dialog.
 */
package com.torsavel.vcomic.util;

import android.app.Dialog;

public interface ConfirmCallback {

    void onConfirm(Dialog dialog);
}

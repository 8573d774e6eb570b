/*
 * Consumes the back and search keys by returning true for them, so neither key triggers the
 * dialog's default handling.
 */
package com.torsavel.vcomic.util;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackOrSearchKeyListener implements DialogInterface.OnKeyListener {

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH;
    }
}

/*
 * Click listener for the share popup's cancel button that closes the popup through hidePopup.
 */
package com.torsavel.vcomic.interact;

import android.view.View;

class PopupCancelListener implements View.OnClickListener {

    final SharePopup popup;

    PopupCancelListener(SharePopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        popup.hidePopup();
    }
}

/*
 * Calls hidePopup whenever the share popup's window is dismissed, by any route, so its cleanup
 * still runs.
 */
package com.torsavel.vcomic.interact;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {

    final SharePopup popup;

    PopupDismissListener(SharePopup popup) {
        this.popup = popup;
    }

    @Override
    public void onDismiss() {
        popup.hidePopup();
    }
}

/*
 * Runs the share action of a tapped grid cell, reading the action number that showSharePopup
 * stored in that cell's map.
 */
package com.torsavel.vcomic.interact;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

class ShareItemClickListener implements AdapterView.OnItemClickListener {

    final SharePopup popup;

    ShareItemClickListener(SharePopup popup) {
        this.popup = popup;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup closes before any action starts.
        popup.hidePopup();
        HashMap<String, Object> map = (HashMap<String, Object>) parent.getAdapter().getItem(
                position);
        if (map != null) {
            Integer action = (Integer) map.get("action");
            // Action 1 logs in for the share screen, 2 shares to a WeChat friend and 3 to the
            // WeChat timeline; any other value does nothing.
            switch (action) {
                case 1:
                    popup.shareViaHelper();
                    break;
                case 2:
                    popup.doShare(false);
                    break;
                case 3:
                    popup.doShare(true);
                    break;
            }
        }
    }
}

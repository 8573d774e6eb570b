/*
 * Touch listener for the share popup that closes it when a touch is released anywhere except on
 * the panel container.
 */
package com.torsavel.vcomic.interact;

import android.view.MotionEvent;
import android.view.View;

import com.torsavel.vcomic.R;

class PopupTouchListener implements View.OnTouchListener {

    final SharePopup popup;

    PopupTouchListener(SharePopup popup) {
        this.popup = popup;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On the cancel button, a press shows the pressed background and a release restores the
        // selector and closes; the check below may call hidePopup again, which it tolerates.
        if (v == popup.cancelButton) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                popup.cancelButton
                .setBackgroundResource(R.drawable.day_reader_pop_share_cancel_pressed);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                popup.cancelButton
                .setBackgroundResource(R.drawable.day_reader_pop_share_cancel_selector);
                popup.hidePopup();
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (v != popup.container) {
                popup.hidePopup();
            }
        }
        // Returning true consumes every event, so the touched view's own touch handling stops
        // here.
        return true;
    }
}

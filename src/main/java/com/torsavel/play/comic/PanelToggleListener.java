/*
 * Switches the owner's panel between its collapsed and expanded layouts. owner.flagPending is the
 * shared state: when it is set, the collapsed layout returns and the flag clears; otherwise the
 * expanded layout shows and the flag is set. The icon switches between two theme resources to
 * match. SettingClickListener reads and clears the same flag.
 */
package com.torsavel.play.comic;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

class PanelToggleListener implements View.OnClickListener {
    final ComicPlayPanel owner;
    private final ImageView imageView;
    private final RelativeLayout collapsedLayout;
    private final RelativeLayout expandedLayout;

    PanelToggleListener(ComicPlayPanel comicplayPanel, ImageView imageView, 
    		RelativeLayout collapsedLayout, RelativeLayout expandedLayout) {
        this.owner = comicplayPanel;
        this.imageView = imageView;
        this.collapsedLayout = collapsedLayout;
        this.expandedLayout = expandedLayout;
    }

    public void onClick(final View view) {
        if (this.owner.flagPending) {
            this.imageView.setImageResource(this.owner.activity.themeManager.menuLightingSelectorRes);
            this.collapsedLayout.setVisibility(View.VISIBLE);
            this.expandedLayout.setVisibility(View.GONE);
            this.owner.flagPending = false;
            // Returning here stops the expand branch below from undoing the collapse.
            return;
        }
        this.imageView.setImageResource(this.owner.activity.themeManager.menuBottomLightSelectRes);
        this.collapsedLayout.setVisibility(View.GONE);
        this.expandedLayout.setVisibility(View.VISIBLE);
        this.owner.flagPending = true;
    }
}

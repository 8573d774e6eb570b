/*
 * Opens a new SettingsPanel in place of the play screen when settings is clicked. It logs an
 * analytics event, toggles the owner's panels, marks the activity suspended and collapses the
 * expanded layout if flagPending is set, which is the same state PanelToggleListener uses. It then
 * reads the saved page mode, locks the orientation and shows the panel, which takes over
 * rootLayout.
 */
package com.torsavel.play.comic;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;

class SettingClickListener implements View.OnClickListener {
    final ComicPlayPanel owner;
    private final ImageView imageView;
    private final RelativeLayout collapsedLayout;
    private final RelativeLayout expandedLayout;

    SettingClickListener(ComicPlayPanel comicplayPanel, ImageView imageView, 
    		RelativeLayout collapsedLayout, RelativeLayout expandedLayout) {
        this.owner = comicplayPanel;
        this.imageView = imageView;
        this.collapsedLayout = collapsedLayout;
        this.expandedLayout = expandedLayout;
    }

    public void onClick(final View view) {
    	MobclickAgent.onEvent(owner.activity, "Comic_Setting");
        owner.togglePanels(owner.activity.showTucao, true);
        owner.activity.isSuspended = true;
        if (owner.flagPending) {
        	imageView.setImageResource(owner.activity.themeManager.menuLightingSelectorRes);
        	collapsedLayout.setVisibility(View.VISIBLE);
        	expandedLayout.setVisibility(View.GONE);
        	owner.flagPending = false;
        }
        owner.activity.isExtraPanelOpen = true;
        owner.activity.extraPanel = new SettingsPanel(owner.activity);
        SharedPreferences sp = owner.activity.getSharedPreferences("play_setup", Context.MODE_WORLD_READABLE);
        // page_mode defaults to 2 when nothing has been saved, and local playback always forces 1,
        // matching the only choice SettingsPanel shows for local comics.
        int pageMode = sp.getInt("page_mode", 2);
        if (owner.activity.isLocal) {
            pageMode = 1;
        }
        // A player duration of 1 locks landscape and any other value locks portrait while the
        // panel is open; applySettings later restores sensor or the locked orientation.
        if (owner.activity.player.getDuration() == 1) {
            owner.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else {
            owner.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        // sensorOrientation is the orientation applySettings requests if the screen is locked.
        owner.activity.extraPanel.setOrientation(owner.activity.sensorOrientation);
        owner.activity.extraPanel.showPanel(owner.activity.rootLayout, owner.activity.showTucao, pageMode);
    }
}

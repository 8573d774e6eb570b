/*
 * Builds a three-item options menu and handles its selections: an update check, the Umeng feedback
 * screen and an About activity. All three use the Context kept by the first getInstance call.
 */
package com.torsavel.vcomic.util;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.umeng.fb.FeedbackAgent;
import com.torsavel.vcomic.AboutActivity;

public class SettingsMenuHelper
{
    private static SettingsMenuHelper instance;
    private final int MENU_ID_UPDATE = 1;
    private final int MENU_ID_FEEDBACK = 2;
    private final int MENU_ID_ABOUT = 3;
    private Context context;
    private String updateTitle;
    private String feedbackTitle;
    private String aboutTitle;

    private SettingsMenuHelper(Context context)
    {
        updateTitle = "\u68C0\u67E5\u65B0\u7248\u672C";
        feedbackTitle = "\u53CD\u9988\u5EFA\u8BAE";
        aboutTitle = "\u5173\u4E8E";
        this.context = context;
    }

    public static SettingsMenuHelper getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new SettingsMenuHelper(context);
        }
        return instance;
    }
    
    /**
     * Builds the settings menu
     *
     */
    public void buildMenu(Menu menu, int i)
    {
        // Clearing first means repeated calls leave exactly these three items; ids 1 to 3 match
        // the cases in onMenuItemSelected, and each item's order equals its id.
        menu.clear();
        menu.add(0, MENU_ID_UPDATE, 1, updateTitle);
        menu.add(0, MENU_ID_FEEDBACK, 2, feedbackTitle);
        menu.add(0, MENU_ID_ABOUT, 3, aboutTitle);
    }

    public void onMenuItemSelected(MenuItem menuitem)
    {
        // The cases use literal ids 1 to 3, which must stay equal to the MENU_ID fields; any other
        // id is ignored.
        switch (menuitem.getItemId())
        {
        // false means not silent, so UpdateChecker shows the checking toast and the result toasts.
        case 1:
        	//Menu Update: start check
        	UpdateChecker.getInstance().checkUpdate(context, false);
            break;
        case 2:
        	//Menu Feedback: open the feedback screen
            FeedbackAgent feedbackAgent = new FeedbackAgent(context);
            feedbackAgent.startFeedbackActivity();
            break;

        case 3:
        	//Menu About: show AboutActivity
        	Intent intent = new Intent (context,AboutActivity.class);
        	context.startActivity(intent);
        }
    }
}

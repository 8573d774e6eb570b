/*
 * Per-row listener bound to one comic. A click opens that comic's detail screen unless the adapter
 * is in delete mode, and a long click opens the delete confirmation.
 */
package com.torsavel.vcomic.adapter;

import android.content.Intent;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.torsavel.vcomic.ComicDetailActivity;
import com.torsavel.vcomic.XYZApplication;

class ItemClickListener implements View.OnClickListener, View.OnLongClickListener {
    private String comicId;
    private String comicName;
    final RecentReadAdapter adapter;

    public ItemClickListener(RecentReadAdapter adapter, String comicId, String comicName) {
        this.adapter = adapter;
        this.comicId = comicId;
        this.comicName = comicName;
    }

    public void onClick(View v) {
        if (!adapter.deleteMode) {

            ((XYZApplication) adapter.recentActivity.getApplication()).finishComicDetailActivities();
            MobclickAgent.onEvent(adapter.context, "Click_SummaryView");

            Intent myIntent = new Intent(adapter.context, ComicDetailActivity.class);
            myIntent.putExtra("comicId", comicId);
            myIntent.putExtra("comicName", comicName);
            adapter.context.startActivity(myIntent);
        }

    }

    @Override
    public boolean onLongClick(View v) {
        // dialogShowing stays true until the dialog closes, so repeated long clicks do not stack
        // dialogs; returning false leaves the event unconsumed.
        if (!adapter.dialogShowing) {
            adapter.dialogShowing = true;
            adapter.setDialog(adapter.createDeleteDialog(comicName, comicId));
        }
        return false;
    }
}

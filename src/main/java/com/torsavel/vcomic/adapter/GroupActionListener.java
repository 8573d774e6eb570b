/*
 * Click handler for a group's action button. It opens the action 1 confirm dialog with the
 * PageState's name, which rebuildGroups fills with the comic id, as the payload and its id, filled
 * with the comic name, as the title.
 */
package com.torsavel.vcomic.adapter;

import android.view.View;

import com.torsavel.vcomic.model.PageState;

class GroupActionListener implements View.OnClickListener {
    private final PageState group;
    final DownloadListAdapter owner;

    GroupActionListener(DownloadListAdapter downloadListAdapter, PageState group) {

        this.owner = downloadListAdapter;
        this.group = group;
    }


    @Override
    public void onClick(View view) {
        this.owner.showConfirmDialog(1, this.group.name, this.group.id);
    }
}

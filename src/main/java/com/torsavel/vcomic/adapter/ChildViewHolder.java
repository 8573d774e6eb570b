/*
 * Caches the views of one downer_list_item row, so DownloadListAdapter.getChildView can rebind a
 * recycled row without repeating findViewById.
 */
package com.torsavel.vcomic.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class ChildViewHolder {

    final DownloadListAdapter owner;
    TextView sizeText;
    TextView detailText;
    TextView speedText;
    ImageView statusIcon;
    ImageView actionIcon;
    TextView title;
    ProgressBar progressBar;
    /**
     * In night theme, getChildView copies this bar into progressBar when the row is created, and
     * from then on both fields point to the same bar.
     */
    ProgressBar progressBarAlt;
    View rowView;

    ChildViewHolder(DownloadListAdapter downloadListAdapter) {

        this.owner = downloadListAdapter;
    }
}

/*
 * Caches the views of one shelf grid cell, so BookShelfItemAdapter.getView looks them up once per
 * inflated view and reuses them through the view's tag.
 */
package com.torsavel.vcomic.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class BookShelfViewHolder {
    final BookShelfItemAdapter adapter;
    ImageView badgeView;
    Button importButton;
    RelativeLayout itemLayout;
    ImageView coverView;
    TextView titleView;
    Button actionButton;
    ImageView editDeleteView;

    BookShelfViewHolder(BookShelfItemAdapter adapter) {
        this.adapter = adapter;
    }
}

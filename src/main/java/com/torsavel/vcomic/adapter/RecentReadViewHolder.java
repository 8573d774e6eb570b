/*
 * Caches one history row's views and is stored as the row's tag, so recycled views skip repeated
 * findViewById lookups; it also keeps a reference to its adapter.
 */
package com.torsavel.vcomic.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class RecentReadViewHolder {
    final RecentReadAdapter adapter;

    RecentReadViewHolder(RecentReadAdapter adapter) {
        this.adapter = adapter;
    }

    ImageView cover;
    TextView title;
    TextView readTime;
    TextView lastReadText;
    Button continueButton;
    RelativeLayout itemLayout;
    View divider;
}

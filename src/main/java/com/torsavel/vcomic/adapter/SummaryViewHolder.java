/*
 * Caches the empty-hint and name views of one summary row.
 */
package com.torsavel.vcomic.adapter;

import android.widget.TextView;

class SummaryViewHolder {
    public TextView emptyHintView;
    public TextView nameView;

    SummaryViewHolder() {
    }
}

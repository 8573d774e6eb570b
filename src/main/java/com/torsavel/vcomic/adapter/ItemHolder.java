/*
 * Holds one row's title, subtitle and action button views, together with the DownloadListAdapter
 * that created it.
 */
package com.torsavel.vcomic.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

class ItemHolder {

  final DownloadListAdapter owner;
  View    itemView;
  TextView    titleView;
  TextView    subtitleView;
  Button    actionButton;

  ItemHolder(DownloadListAdapter adapter) {
    owner = adapter;
  }
}

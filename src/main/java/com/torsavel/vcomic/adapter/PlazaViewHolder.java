/*
 * Holds the containers, covers and titles of one plaza row's two slots, cached as the row's tag,
 * plus its owning adapter.
 */
package com.torsavel.vcomic.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class PlazaViewHolder {
	public TextView rightTitle;
	public ImageView rightCover;
	public ImageView leftCover;
	public TextView leftTitle;
	public View leftContainer;
	public View rightContainer;
	final PlazaAdapter owner;

	PlazaViewHolder(PlazaAdapter owner) {
		this.owner = owner;
	}
}

/*
 * Caches one list row's child views so rebinding skips findViewById. The numbered first, second
 * and third fields belong to the three-cell category grid; the rest belong to the single-comic
 * row.
 */
package com.torsavel.vcomic.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ItemViewHolder {
	View firstCell;
	View secondCell;
	View thirdCell;
	ImageView coverImage;
	ImageView firstImage;
	ImageView secondImage;
	ImageView thirdImage;
	TextView firstNameText;
	TextView secondNameText;
	TextView thirdNameText;
	TextView nameText;
	TextView authorText;
	TextView uploaderText;
	TextView labelText;
	TextView countText;
	View divider;
}

/*
 * Caches the views of a three-slot category row: a header, a footer, and a cover and title for
 * each slot.
 */
package com.torsavel.vcomic.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class CategoryItemHolder {
	View headerView;
	View footerView;
	ImageView firstCover;
	ImageView secondCover;
	ImageView thirdCover;
	TextView firstTitle;
	TextView secondTitle;
	TextView thirdTitle;
}

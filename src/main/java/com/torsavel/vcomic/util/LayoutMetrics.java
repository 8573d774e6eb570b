/*
 * Reads five layout dimensions once and derives column and content widths from the raw screen
 * width in ScreenMetrics.
 */
package com.torsavel.vcomic.util;

import android.content.Context;
import android.content.res.Resources;

import com.torsavel.vcomic.R;
import com.torsavel.vcomic.config.ScreenMetrics;

public class LayoutMetrics {

	public static LayoutMetrics instance;

	/**
	 * Initialises ScreenMetrics before any width is computed; a null context leaves every
	 * dimension at 0.
	 */
	private LayoutMetrics(Context context) {
		this.context = context;
		if (this.context != null) {
			ScreenMetrics.initMetrics(this.context);
			Resources r = this.context.getResources();
			margin = r.getDimensionPixelSize(R.dimen.layout_margin_normal);
			gap = r.getDimensionPixelSize(R.dimen.layout_gap);
			sideMargin = r.getDimensionPixelSize(R.dimen.layout_side_margin);
			topOffset = r.getDimensionPixelSize(R.dimen.layout_offset_top);
			bottomOffset = r.getDimensionPixelSize(R.dimen.layout_offset_bottom);
		}
	}

	/**
	 * The first call's context fixes all values; contexts passed later are ignored.
	 */
	public static LayoutMetrics getInstance(Context context) {
		if (instance == null) {
			instance = new LayoutMetrics(context);
		}
		return instance;
	}

	/**
	 * Widths are derived from rawScreenWidth. Column widths subtract the margin twice; content
	 * widths subtract it once. For example, 1080 - 2×20 - 40 gives 1000.
	 */
	public int getColumnWidth() {
		return ScreenMetrics.rawScreenWidth - (margin * 2) - (sideMargin);
	}

	/**
	 * Also subtracts one gap: with width 1080, margin 20, gap 16 and side margin 40, 1080 − 40 −
	 * 16 − 40 gives 984.
	 */
	public int getColumnWidthWithGap() {
		return ScreenMetrics.rawScreenWidth - (margin * 2) - (gap)
				- (sideMargin);
	}

	public int getContentWidthWithGap() {
		return ScreenMetrics.rawScreenWidth - (margin) - (gap) - (sideMargin);
	}

	/**
	 * Subtracts one margin only: 1080 − 20 − 40 gives 1020.
	 */
	public int getContentWidth() {
		return ScreenMetrics.rawScreenWidth - (margin) - (sideMargin);
	}

	public int margin;

	public int gap;

	public int sideMargin;

	public int topOffset;

	public int bottomOffset;

	private Context context;
}

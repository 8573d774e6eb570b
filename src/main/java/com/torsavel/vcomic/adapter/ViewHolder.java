/*
 * Caches one timeline row's child views so a recycled row is rebound without repeated lookups;
 * getView fills it once per inflated row and stores it as the row's tag. The thumbnail group and
 * the quote group each hold an image, its progress bar, label and GIF overlay.
 */
package com.torsavel.vcomic.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torsavel.vcomic.view.UniversalImageView;

class ViewHolder {
	public ImageView avatar;
	public ImageView verifiedIcon;
	public TextView nameText;
	public TextView sourceText;
	public TextView createdText;
	public View contentBox;
	public TextView contentText;

	public View thumbnailContainer;
	public UniversalImageView thumbnailImage;
	public ProgressBar thumbnailProgress;
	public TextView thumbnailProgressText;
	public View gifContainer;

	public View repostBar;
	public TextView repostQuoteText;
	public View quoteContainer;
	public UniversalImageView quoteImage;
	public ProgressBar quoteProgress;
	public TextView quoteProgressText;
	public View quoteGifContainer;

	public TextView commentButton;
	public TextView repostButton;
	public ImageView actionIconLeft;
	public ImageView actionIconRight;
	
	public View rootBackground;
}

package com.torsavel.vcomic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that knows whether its image is still downloading. While it downloads, the
 * placeholder keeps the scale type set on the view; once the download is done, the display scale
 * type (if one was given) is applied to the real image.
 */
public class UniversalImageView extends ImageView {

	private boolean downloading = false;
	private ScaleType displayScaleType;

	public UniversalImageView(Context context) {
		super(context);
	}

	public UniversalImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UniversalImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
		if (!downloading && displayScaleType != null) {
			setScaleType(displayScaleType);
		}
	}

	/**
	 * True while the image is still downloading.
	 */
	public boolean getDownloadState() {
		return downloading;
	}

	public void setDisplayScaleType(ScaleType scaleType) {
		displayScaleType = scaleType;
		if (!downloading) {
			setScaleType(scaleType);
		}
	}
}

/*
 * Mirrors image-loader callbacks onto a progress bar and its label, both reached through tags: the
 * image view's tag is the ProgressBar, and that bar's tag is the label view. Loading start shows
 * both. Progress updates move the bar. Completion, failure or cancel let the base listener run
 * first, then reset and hide both.
 */
package com.torsavel.vcomic.adapter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.torsavel.vcomic.BaseActivity;
import com.torsavel.vcomic.view.UniversalImageView;

class ProgressImageListener extends LoadedImageListener implements ImageLoadingProgressListener {
	private BaseActivity activity;
	
	public ProgressImageListener(BaseActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Does nothing unless the view's tag is a ProgressBar; otherwise resets progress to 0 and
	 * gives the same visibility to the bar and to the label in the bar's tag, which must be a
	 * View.
	 */
	private void setProgressVisibility(View imageView, int visibility) {
		Object outerObject = imageView.getTag();
		if (outerObject != null && outerObject instanceof ProgressBar) {
			ProgressBar progressBar = (ProgressBar)outerObject;
			progressBar.setProgress(0);
			progressBar.setVisibility(visibility);
			((View)progressBar.getTag()).setVisibility(visibility);
		}
	}
	
	@Override
	public void onProgressUpdate(String imageUri, View view, int current, int total) {
		onProgress(null, imageUri, view, current, total, true);
	}
	
	private void onProgress(Handler taskHandler, String imageUri, View view,
			int currents, int total, boolean live) {
		if (view != null) {
			ProgressBar progressBar = (ProgressBar)view.getTag();
			if (progressBar != null) {
				if (live) {
					// The maximum is set to this image's total on every update, so a recycled bar
					// adopts the new image's size; 300 of 1200 fills a quarter.
					progressBar.setMax(-1);
					progressBar.setMax(total);
					progressBar.setProgress(currents);
				} else {
					progressBar.setProgress(progressBar.getProgress() + currents);
				}
			}
		}
	}
	
	@Override
	public void onLoadingStarted(String imageUri, View view) {
		setProgressVisibility(view, ProgressBar.VISIBLE);
	}
	
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		super.onLoadingComplete(imageUri, view, loadedImage);
		((UniversalImageView)view).setDownloading(false);
		Object outerObject = view.getTag();
		if (outerObject != null && outerObject instanceof ProgressBar) {
			ProgressBar progressBar = (ProgressBar)outerObject;
			progressBar.setMax(0);
			progressBar.setProgress(0);
			progressBar.setVisibility(ProgressBar.GONE);
			((View)progressBar.getTag()).setVisibility(ProgressBar.GONE);
		}
	}
	
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		super.onLoadingFailed(imageUri, view, failReason);
		setProgressVisibility(view, ProgressBar.GONE);
	}
	
	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		super.onLoadingCancelled(imageUri, view);
		setProgressVisibility(view, ProgressBar.GONE);
	}
}

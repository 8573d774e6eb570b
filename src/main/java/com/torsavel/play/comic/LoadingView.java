/*
 * Builds the screen shown while a comic loads and hands it out through getView. The view is built
 * once, in the constructor. playWay 3 uses a stream layout with a progress wheel or an optional
 * page preview decoded from bytes, and any other playWay uses a plain local layout. Both layouts
 * then get the same theme backgrounds, the compressName title and a back button that finishes the
 * activity.
 */
package com.torsavel.play.comic;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torsavel.vcomic.ComicPlayActivity;
import com.torsavel.vcomic.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class LoadingView {
	private ViewGroup view;
	ComicPlayActivity activity;
	private byte[] imageBytes;
	/**
	 * Defaults to true, so the one-argument constructor always shows the wheel when playWay is 3.
	 */
	private boolean showProgress = true;
	
	public LoadingView(ComicPlayActivity comicPlayActivity) {
		activity = comicPlayActivity;
		buildView();
	}
	
	public LoadingView(ComicPlayActivity context, byte[] imageData, boolean showBar) {
		activity = context;
		imageBytes = imageData;
		showProgress = showBar;
		buildView();
	}
	
	private void buildView(){
		if(activity.playWay == 3) {
			view = (ViewGroup)LayoutInflater.from(activity).inflate(R.layout.stream_loading_view, (ViewGroup)null);
			final ProgressBar progressWheel = (ProgressBar)view.findViewById(R.id.first_load_progress);
			ImageView imageBgView = (ImageView) view.findViewById(R.id.load_imageview);
			imageBgView.setImageResource(activity.themeManager.playLoadingTextRes);
			if(showProgress) {
				progressWheel.setVisibility(View.VISIBLE);
			} else {
				progressWheel.setVisibility(View.INVISIBLE);
				ImageView load_pages = (ImageView)view.findViewById(R.id.load_pages);
				// With the wheel hidden, the image bytes are shown as a page preview; with no
				// bytes the wheel is shown after all, so this screen shows one or the other.
				if(imageBytes != null) {
					InputStream in = new  ByteArrayInputStream(imageBytes);
					// The BitmapDrawable stream constructor decodes the bytes into a bitmap.
					Drawable pageDrawable = new  BitmapDrawable(in);
					load_pages.setImageDrawable(pageDrawable);
					load_pages.setVisibility(View.VISIBLE);
				} else {
					progressWheel.setVisibility(View.VISIBLE);
				}
			}
		} else {
			view = (ViewGroup)LayoutInflater.from(activity).inflate(R.layout.local_loading_view, (ViewGroup)null);
			ImageView imageBgView = (ImageView) view.findViewById(R.id.local_load_imageview);
			imageBgView.setImageResource(activity.themeManager.playLoadingTextRes);
		}
		// Styling from here on runs for both layouts, so each layout needs top_bar_first_load,
		// back_menu_item and first_play_title, or findViewById returns null.
		view.setBackgroundResource(activity.themeManager.bgAppBgRepeatRes);
		View header = view.findViewById(R.id.top_bar_first_load);
		header.setBackgroundResource(activity.themeManager.appTitleBgRes);
		ImageView backButton = (ImageView) view.findViewById(R.id.back_menu_item);
		backButton.setBackgroundResource(activity.themeManager.btnStyle1Res);
		backButton.setImageResource(activity.themeManager.appTitleBackRes);
		TextView titleView = (TextView)view.findViewById(R.id.first_play_title);
		titleView.setTextColor(activity.themeManager.titleColor);
		titleView.setText(activity.compressName);
		backButton.setOnClickListener(new FinishClickListener(this));
		
	}
	
	public ViewGroup getView(){
		return view;
	}
}

/*
 * Tells ImageLoader whether an image goes to the view's source or its background, and how strongly
 * source images get rounded corners.
 */
package com.torsavel.vcomic.image;

/**
 * 图片加载方式
 */
public class DisplayOptions {
 
	public DisplayOptions(DisplayTarget target) {
		super();
		this.target = target;
	}
	public DisplayTarget target = DisplayTarget.BACKGROUND;
	public float cornerRatio = 0.0f; 
}

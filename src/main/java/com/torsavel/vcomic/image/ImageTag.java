package com.torsavel.vcomic.image;

import android.graphics.drawable.Drawable;

/**
 * ImageTag
 */
public class ImageTag {
 

	/**
	 * key
	 */
	public String key;

	/** 图片地址 **/
	public String url;

	/** 实际图片对象 **/
	public Drawable drawable;

}

package com.torsavel.vcomic.model;

public class ImageFile{
	public String path;
	/**
	 * width and height stay 0 until set.
	 */
	public int width;
	public int height;
}

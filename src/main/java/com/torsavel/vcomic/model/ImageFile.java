package com.torsavel.vcomic.model;

public class ImageFile{
	public String url;
	/**
	 * pageNum and chapterId stay 0 until set.
	 */
	public int pageNum;
	public int chapterId;
}

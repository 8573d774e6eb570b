package com.torsavel.vcomic.model;

/**
 * position defaults to 0, and url and title to null.
 */
public class LinkItem{
	public String url;
	public String title;
	public int position;
}

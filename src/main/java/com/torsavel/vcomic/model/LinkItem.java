package com.torsavel.vcomic.model;

/**
 * position defaults to 0, and url and message to null.
 */
public class LinkItem{
	public String url;
	public String message;
	public int position;
}

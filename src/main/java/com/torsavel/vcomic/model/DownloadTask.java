package com.torsavel.vcomic.model;

public class DownloadTask{
	public String name;
	public int total;
	public int progress;
	/**
	 * enabled defaults to false, and total and progress to 0.
	 */
	public boolean enabled;
}

package com.torsavel.vcomic.model;

public class DownloadTask{
	public String name;
	public int total;
	public int shareCode;
	/**
	 * shared defaults to false, and total and shareCode to 0.
	 */
	public boolean shared;
}

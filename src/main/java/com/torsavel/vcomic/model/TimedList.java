package com.torsavel.vcomic.model;

import java.util.Vector;

public class TimedList {
	/**
	 * total starts at 0 and entries starts empty.
	 */
	public long total;
	public Vector entries=new Vector();
}

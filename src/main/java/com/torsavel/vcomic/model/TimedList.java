package com.torsavel.vcomic.model;

import java.util.Vector;

public class TimedList {
	/**
	 * timestamp starts at 0 and entries starts empty.
	 */
	public long timestamp;
	public Vector entries=new Vector();
}

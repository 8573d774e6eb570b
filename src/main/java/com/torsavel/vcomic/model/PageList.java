/*
 * Holds an int total and a raw Vector of items that starts empty.
 */
package com.torsavel.vcomic.model;

import java.util.Vector;

public class PageList {
	public int total;
	public Vector items=new Vector();
}

/*
 * Holds a count, an empty items Vector and a ComicVolume array that starts null.
 */
package com.torsavel.vcomic.model;

import java.util.Vector;

public class ComicSection{
	public int count;
	public Vector items=new Vector();
	public ComicVolume[] sections;
}

/*
 * Holds an int size and a raw Vector of items that starts empty.
 */
package com.torsavel.vcomic.model;

import java.util.Vector;

public class CategoryList {
	public int size;
	public Vector items=new Vector();
}

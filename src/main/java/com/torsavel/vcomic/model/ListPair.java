/*
 * Two independent Vectors, first and month, both created empty at construction.
 */
package com.torsavel.vcomic.model;

import java.util.Vector;

public class ListPair {
	public Vector first;
	public Vector month;

	public ListPair() {
		first = new Vector();
		month = new Vector();
	}
}

/*
 * Holds a count and an ArrayList of results that starts null.
 */
package com.torsavel.vcomic.model;

import java.util.ArrayList;

public class SearchResult {
	public int count;
	public ArrayList results;
}

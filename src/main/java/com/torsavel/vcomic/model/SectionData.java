/*
 * A section with an id and a title, plus three Vectors for items, headers and footers, each
 * created empty.
 */
package com.torsavel.vcomic.model;

import java.util.Vector;

public class SectionData {
	public int sectionId;
	public String title;
	public Vector items; 
	public Vector headers; 
	public Vector footers; 
	
	public SectionData() {
		items = new Vector();
		headers = new Vector();
		footers = new Vector();
	}
}

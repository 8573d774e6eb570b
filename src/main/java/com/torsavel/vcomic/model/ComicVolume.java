/*
 * Holds two empty raw Vectors, chapters and tags, and an empty attributes HashMap.
 */
package com.torsavel.vcomic.model;

import java.util.HashMap;
import java.util.Vector;

public class ComicVolume {
	public Vector chapters=new Vector();
	public Vector tags=new Vector();
	public HashMap attributes=new HashMap();
}

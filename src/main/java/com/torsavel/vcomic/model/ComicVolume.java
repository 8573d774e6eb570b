package com.torsavel.vcomic.model;

import java.util.HashMap;
import java.util.Vector;

public class ComicVolume {
	/**
	 * All three collections start empty; only the Vectors are synchronized.
	 */
	public Vector list=new Vector();
	public Vector history=new Vector();
	public HashMap attributes=new HashMap();
}

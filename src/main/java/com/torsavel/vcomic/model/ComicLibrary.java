package com.torsavel.vcomic.model;

import java.util.HashMap;

public class ComicLibrary {
	/**
	 * user starts as a fresh ComicIndex, and every map starts empty.
	 */
	public ComicIndex user=new ComicIndex();
	public HashMap byId=new HashMap();
	public HashMap visible=new HashMap();
	public HashMap byTag=new HashMap();
}

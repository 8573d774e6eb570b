package com.torsavel.vcomic.model;

import java.util.HashMap;

public class ComicLibrary {
	/**
	 * index starts as a fresh ComicIndex, and every map starts empty.
	 */
	public ComicIndex index=new ComicIndex();
	public HashMap byId=new HashMap();
	public HashMap byName=new HashMap();
	public HashMap byTag=new HashMap();
}

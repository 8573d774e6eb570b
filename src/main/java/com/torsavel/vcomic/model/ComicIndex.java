package com.torsavel.vcomic.model;

import java.util.HashMap;

public class ComicIndex {
	public HashMap pages=new HashMap();
	public HashMap tags=new HashMap();
	public HashMap chapters=new HashMap();
}

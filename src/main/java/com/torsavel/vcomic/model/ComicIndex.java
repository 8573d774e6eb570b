/*
 * Holds three raw HashMaps, user, badge and kuainv, each created empty.
 */
package com.torsavel.vcomic.model;

import java.util.HashMap;

public class ComicIndex {
	public HashMap user=new HashMap();
	public HashMap badge=new HashMap();
	public HashMap kuainv=new HashMap();
}

/*
 * Wraps one raw HashMap, cache, created empty.
 */
package com.torsavel.vcomic.model;

import java.util.HashMap;

public class TagCache{
	public HashMap cache=new HashMap();
}

/*
 * Wraps one HashMap as the public field data, created empty at construction.
 */
package com.torsavel.vcomic.model;

import java.util.HashMap;

/**
 * ValueMap 按索引对值的配对列表
 * 
 * 
 */
public class ValueMap {
	public HashMap data;

	public ValueMap() {
		data = new HashMap();
	}
}

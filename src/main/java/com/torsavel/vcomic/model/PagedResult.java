/*
 * A page number with its item Vector, which starts empty.
 */
package com.torsavel.vcomic.model;

import java.util.Vector;

/**
 * 呈现一个分页对象
 * 
 */
public class PagedResult {
	public int pageNo;
	public Vector items;

	public PagedResult() {
		items = new Vector();
	}
}

/*
 * A total count and an entries Vector that starts empty and does not track the total.
 */
package com.torsavel.vcomic.model;

import java.util.Vector;

/**
 * 表示在某索引或id开始的分页的数据条目列表
 * 
 */
public class ResultList {
	public int total;
	public Vector entries;

	public ResultList() {
		entries = new Vector();
	}
}

/*
 * Serializable summary of a comic and one chapter, plus a chapter Vector. Its nine shared fields
 * mirror ComicItem's.
 */
package com.torsavel.vcomic.model;

import java.io.Serializable;
import java.util.Vector;

public class ComicSummary implements Serializable {
	/**
	 * Starts as an empty Vector so it can be read before setItems is called. setItems replaces the
	 * reference rather than copying the items.
	 */
	public Vector chapterList = new Vector();
	public String comicId;
	public String comicName;
	public String chapterId;
	public String title;
	public String cover;
	public String authorId;
	public String chapterNo;
	public String extra2;
	public String jsonUrl;
	
	/**
	 * Copies from a ComicItem: flagA and flagB go to chapterNo and extra2.
	 */
	public ComicSummary(ComicItem item) {
		// ComicItem carries no chapter list, so chapterList stays the empty default.
		comicId = item.comicId;
		comicName = item.comicName;
		chapterId = item.chapterId;
		title = item.title;
		cover = item.cover;
		authorId = item.authorId;
		chapterNo = item.flagA;
		extra2 = item.flagB;
		jsonUrl = item.jsonUrl;
	}
	
	/**
	 * extra1 is stored as chapterNo, in the same position ComicItem uses for flagA.
	 */
	public ComicSummary(String comicId, String comicName, String chapterId, String title, String cover, 
			String authorId, String extra1, String extra2, String jsonUrl) {
		this.comicId = comicId;
		this.comicName = comicName;
		this.chapterId = chapterId;
		this.title = title;
		this.cover = cover;
		this.authorId = authorId;
		this.chapterNo = extra1;
		this.extra2 = extra2;
		this.jsonUrl = jsonUrl;
	}
	
	public void setItems(Vector items){
		this.chapterList = items;
	}
}

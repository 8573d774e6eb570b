package com.torsavel.vcomic.model;

import java.util.HashMap;

/**
 * 当前正在进行的阅读进度，偏好，书签配置，设置对象等
 * 
 *
 */
public class ReadingSession {
    public String title;
	public HashMap pages; 
	public HashMap bookmarks;
	public HashMap extras;
	public ComicLibrary chapterState;
	public ComicIndex prefs;
	/**
	 * Creates every member except title, which stays null. chapterState and prefs get new
	 * instances.
	 */
	public ReadingSession() {
		pages = new HashMap();
		bookmarks = new HashMap();
		extras = new HashMap();
		chapterState = new ComicLibrary();
		prefs = new ComicIndex();
	}
}

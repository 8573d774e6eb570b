package com.torsavel.vcomic.model;

import java.util.HashMap;

/**
 * 当前正在进行的阅读进度，偏好，书签配置，设置对象等
 * 
 *
 */
public class ReadingSession {
    public String mid;
	public HashMap content; 
	public HashMap bookmarks;
	public HashMap visible;
	public ComicLibrary retweeted;
	public ComicIndex prefs;
	/**
	 * Creates every member except mid, which stays null. retweeted and prefs get new
	 * instances.
	 */
	public ReadingSession() {
		content = new HashMap();
		bookmarks = new HashMap();
		visible = new HashMap();
		retweeted = new ComicLibrary();
		prefs = new ComicIndex();
	}
}

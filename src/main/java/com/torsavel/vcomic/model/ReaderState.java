/*
 * Holds page and bookmark maps plus a ConfigStore for status. All are created at construction, so
 * none start null.
 */
package com.torsavel.vcomic.model;

import java.util.HashMap;

/**
 * 读者的状态，阅读进度，书签，偏好设置等
 * 
 */
public class ReaderState {
	public HashMap pages;
	public HashMap bookmarks;
	public ConfigStore status;

	public ReaderState() {
		pages = new HashMap();
		bookmarks = new HashMap();
		status = new ConfigStore();
	}
}

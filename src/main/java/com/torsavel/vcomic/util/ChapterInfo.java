/*
 * Holds a chapter title and a position that defaults to -1.
 */
package com.torsavel.vcomic.util;

public class ChapterInfo {

	public String title;
	public int position = -1;
}

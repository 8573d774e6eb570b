/*
 * Holds four float margins and five strings, all defaulting to 0 or null.
 */
package com.torsavel.vcomic.model;

public class ThemeConfig {
	public float marginLeft;
	public float marginTop;
	public float marginBottom;
	public float marginRight;
	public String userImg;
	public String iconPath;
	public String title;
	public String subtitle;
	public String fontName;
}

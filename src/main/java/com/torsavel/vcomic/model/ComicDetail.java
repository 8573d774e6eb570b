/*
 * Public-field holder for a comic's id, a count, title, cover, author, description and an untyped
 * tag list.
 */
package com.torsavel.vcomic.model;

import java.util.ArrayList;

public class ComicDetail {
	public String id;
	public int count;
	public String title;
	public String cover;
	public String author;
	public String description;
	public ArrayList tags;

}

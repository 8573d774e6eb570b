/*
 * Holds database file names as public static strings that are not final, so any code can reassign
 * them.
 */
package com.torsavel.vcomic.database;

public class DbFileNames {
	/************************ Database *********************/ 
	 

	public static String appSetDbName = "app_set.db";
	
	public static String userMarkDbName= "usermark.db";
	public static String keywordsDbName = "keywords.db";   
	
	public static String imageUrlDbName = "imageurl.db";
}

/*
 * Table names used in SQL; BookshelfStore builds its settings and keyword queries from appSetTable
 * and keywordsTable.
 */
package com.torsavel.vcomic.database;

public class TableNames {
	/*********************** Table name **********/  
	
	public static String appSetTable = "app_set";
	public static String userMarkTable = "usermark";
	public static String keywordsTable = "keywords";  
	
	public static String imageUrlTable = "imageurl";
}

/*
 * Parses HTML with Jsoup and returns only its combined text content.
 */
package com.torsavel.vcomic.util;

import org.jsoup.Jsoup;

public class HtmlUtil {
	
	public static String htmlToText(String html) {
		return Jsoup.parse(html).text();
	}

}

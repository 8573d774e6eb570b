/*
 * Serializable list entry for a comic or chapter. It can be built empty, from a ComicSummary, from
 * nine explicit fields, from a parsed key-value map, or with only a click type. The map
 * constructor tries fallback keys for the picture, category and JSON URL, and turns the id and
 * clicktype strings into ints with 0 as the fallback.
 */
package com.torsavel.vcomic.model;

import java.io.Serializable;
import java.util.HashMap;

import com.torsavel.vcomic.util.AppHelper;
import com.torsavel.vcomic.util.NumberParser;

public class ComicItem implements Serializable {
	/**
	 * viewType defaults to 2 and visible to true. Every other field keeps the Java default unless
	 * a constructor sets it.
	 */
	public int viewType = 2;
	public int clickType;
	public String comicId;
	public String comicName;
	public String chapterId;
	public String title;
	public String subtitle;
	public String displayTitle;
	public String url;
	public String jsonUrl;
	public String cover;
	public String authorId;
	public String flagA;
	public String flagB;
	public boolean selected;
	public int rank;
	public int numericId;
	public String tag;
	public String picUrl;
	public String createTime;
	public Object payload;
	public boolean visible = true;
	public int kind;
	public String cateId;
	
	
	public ComicItem() {
	}
	/**
	 * Reverses the ComicSummary copy: chapterNo and extra2 go back to flagA and flagB.
	 */
	public ComicItem(ComicSummary item) {
		comicId = item.comicId;
		comicName = item.comicName;
		chapterId = item.chapterId;
		title = item.title;
		cover = item.cover;
		authorId = item.authorId;
		flagA = item.chapterNo;
		flagB = item.extra2;
		jsonUrl = item.jsonUrl;
	}
	/**
	 * extra1 and extra2 are stored as flagA and flagB, and no field outside the nine parameters is
	 * set.
	 */
	public ComicItem(String comicId, String comicName, String chapterId, String title, String cover, 
			String authorId, String extra1, String extra2, String jsonUrl) {
		this.comicId = comicId;
		this.comicName = comicName;
		this.chapterId = chapterId;
		this.title = title;
		this.cover = cover;
		this.authorId = authorId;
		this.flagA = extra1;
		this.flagB = extra2;
		this.jsonUrl = jsonUrl;
	}
	
	public ComicItem(HashMap map) {
		String numericIdStr = AppHelper.getMapValue(map, "id");
		String showTitle = AppHelper.getMapValue(map, "title");
		// If pic_s is missing, picUrl comes from img and cover from shareImageUrl. If it is
		// present, both get pic_s, so {pic_s: "a.jpg"} gives picUrl = cover = "a.jpg".
		String picUrl = AppHelper.getMapValue(map, "pic_s");
		String cover = picUrl;
		if(picUrl == null){
			picUrl = AppHelper.getMapValue(map, "img");
			cover = AppHelper.getMapValue(map, "shareImageUrl");
		}
		String cateId = AppHelper.getMapValue(map, "cateId");
		// Tries cateId first, then cate_id.
		if(cateId == null){
			cateId = AppHelper.getMapValue(map, "cate_id");
		}
		String createTime = AppHelper.getMapValue(map, "create_time");
		String url = AppHelper.getMapValue(map, "url");
		String clickType = AppHelper.getMapValue(map, "clicktype");
		String comicId = AppHelper.getMapValue(map, "comic_id");
		String comicName = AppHelper.getMapValue(map, "comic_name");
		String chapterId = AppHelper.getMapValue(map, "chapter_id");
		String authorId = AppHelper.getMapValue(map, "author_id");
		String json = AppHelper.getMapValue(map, "jsonUrl");
		// Tries jsonUrl, then JsonUrl, then jsonURL, and the first non-null value wins.
		if(json == null){
			json = AppHelper.getMapValue(map, "JsonUrl");
		}
		if(json == null){
			json = AppHelper.getMapValue(map, "jsonURL");
		}
		
		
		this.comicId = comicId;
		this.comicName = comicName;
		this.chapterId = chapterId;
		this.title = showTitle;
		this.cover = cover;
		this.authorId = authorId;
		// flagA and flagB are fixed to "0" here rather than read from the map.
		this.flagA = "0";
		this.flagB = "0";
		this.jsonUrl = json;
		
		// The clicktype string is parsed with 0 as the fallback value, and the same is done for id
		// below.
		this.clickType = NumberParser.parseIntOrDefault(clickType, 0);
		this.cateId = cateId;
		// title, subtitle and displayTitle all receive the same map title.
		this.subtitle = showTitle;
		this.displayTitle = showTitle;
		this.url = url;
		this.numericId = NumberParser.parseIntOrDefault(numericIdStr, 0);
		this.picUrl = picUrl;
		this.createTime = createTime;
	}
	/**
	 * Sets only clickType; every string stays null and viewType keeps 2.
	 */
	public ComicItem(int clickType) {
		this.clickType = clickType;
	}
}

/*
 * Plain data for one home row: three parallel slots (first to third) of cover, name and count,
 * with no logic.
 */
package com.torsavel.vcomic.model;

/**
 * 首页一行中最多三部漫画的封面、名称和已更新章节数
 */
public class ComicRowData {
	public String firstCoverUrl;
	public String firstName;
	/**
	 * The chapter count is kept as text.
	 */
	public String firstPassChapterNum;
	public String secondCoverUrl;
	public String secondName;
	public String secondPassChapterNum;
	public String thirdCoverUrl;
	public String thirdName;
	public String thirdPassChapterNum;
}

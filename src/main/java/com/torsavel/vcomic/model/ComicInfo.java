package com.torsavel.vcomic.model;

import java.util.ArrayList;

/**
 * 漫画的投票状态、票数和推荐列表（阅读结束页）
 */
public class ComicInfo {
	public boolean voted;
	public String ticketRedNum;
	public String ticketBlackNum;
	public String monthlyTicket;
	public String urgeTicket;
	public String coverBasePath;
	/**
	 * HashMaps with comicId, name and cover; starts empty.
	 */
	public ArrayList recommendList = new ArrayList();
}

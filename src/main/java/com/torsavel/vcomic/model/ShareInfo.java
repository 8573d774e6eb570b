package com.torsavel.vcomic.model;

import java.io.Serializable;

/**
 * 分享到微博的内容信息
 */
public class ShareInfo implements Serializable {
	public String chapterId;
	public String type;
	public String chapterName;
	public String id;
	public String name;
	public String image;
	public String authorId;
	public String commentStatus;

	public ShareInfo(String chapterId, String type, String chapterName, String id, String name,
			String image, String commentStatus) {
		this.chapterId = chapterId;
		this.type = type;
		this.chapterName = chapterName;
		this.id = id;
		this.name = name;
		this.image = image;
		this.commentStatus = commentStatus;
	}
}

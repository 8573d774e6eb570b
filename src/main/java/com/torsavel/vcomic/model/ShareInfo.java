package com.torsavel.vcomic.model;

import java.io.Serializable;

/**
 * 分享到微博的内容信息
 */
public class ShareInfo implements Serializable {
	public String type;
	public String id;
	public String authorId;
	public String chapterId;
	public String name;
	public String image;
	public String commentStatus;

	/**
	 * SharePopup hands on what its callers passed in this order: the kind ("comic" or
	 * "chapter"), the comic id, the author id, the chapter id, the comic name, the cover and the
	 * comment state.
	 */
	public ShareInfo(String type, String id, String authorId, String chapterId, String name,
			String image, String commentStatus) {
		this.type = type;
		this.id = id;
		this.authorId = authorId;
		this.chapterId = chapterId;
		this.name = name;
		this.image = image;
		this.commentStatus = commentStatus;
	}
}

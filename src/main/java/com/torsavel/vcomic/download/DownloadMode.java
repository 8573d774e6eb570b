/*
 * Chooses whether a chapter task downloads its pages or only checks local copies.
 */
package com.torsavel.vcomic.download;

public enum DownloadMode{
	/**
	 * 主动集合
	 */
	NORMAL,
	/**
	 * 被动检查
	 */
	AVAILABLE
}

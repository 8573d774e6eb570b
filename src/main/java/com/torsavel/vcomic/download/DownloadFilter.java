package com.torsavel.vcomic.download;

/**
 * 下载过滤器
 * 
 */
public enum DownloadFilter {
	/**
	 * 全部
	 */
	ALL,

	/**
	 * 下载中
	 */
	DOWNLOADING,

	/**
	 * 下载完成
	 */
	DOWNLOADED,

	/**
	 * 下载失败
	 */
	FAILED,

	/**
	 * 正在下载
	 */
	NOW_DOWNLOADING,
}

/*
 * Holds a comic's id, name and download state, plus int filter constants taken from the
 * DownloadFilter ordinals.
 */
package com.torsavel.vcomic.download;

/**
 * 下载信息类
 */
public class DownloadInfo {
	public String comicId;
	public String comicName;
	/**
	 * 下载状态
	 */
	public int state = 1;

	/**
	 * Ordinals follow the declaration order in DownloadFilter (ALL is 0, NOW_DOWNLOADING is 4), so
	 * reordering the enum changes these values.
	 */
	public static final int FILTER_ALL = DownloadFilter.ALL.ordinal();
	public static final int FILTER_DOWNLOADING = DownloadFilter.DOWNLOADING
			.ordinal();
	public static final int FILTER_DOWNLOADED = DownloadFilter.DOWNLOADED
			.ordinal();
	public static final int FILTER_FAILED = DownloadFilter.FAILED.ordinal();
	public static final int FILTER_NOW_DOWNLOADING = DownloadFilter.NOW_DOWNLOADING.ordinal();

	public DownloadInfo() {
	}
}

/*
 * Public fields for a downloaded file: path, url, size, status and a credit string.
 */
package com.torsavel.vcomic.model;

/**
 * 下载文件记录
 * 
 */
public class Download {
	public String path;
	public String credit;
	public int size;
	public String url;
	public int status;
}

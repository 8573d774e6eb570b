/*
 * Plain record of a cached entry's key, timestamp and size.
 */
package com.torsavel.vcomic.model;

/**
 * 缓存的数据单元记录状态，主要描述有效性和大小
 * 
 */
public class CacheRecord {
	public long timestamp;
	public int size;
	public String key;
}

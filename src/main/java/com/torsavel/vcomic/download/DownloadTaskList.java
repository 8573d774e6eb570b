/*
 * Keeps one process-wide Vector of DownloadQueue groups, with lookup by comic id and
 * add-if-absent; getItems recreates the list if the public field has been set to null.
 */
package com.torsavel.vcomic.download;

import java.util.Vector;

/**
 * 下载任务组列表
 * 
 */
public class DownloadTaskList {
	private static DownloadTaskList instance;
	/**
	 * 下载队列（漫画）列表
	 */
	public Vector items;

	private DownloadTaskList() {
		items = new Vector();
	}

	public static DownloadTaskList getInstance() {
		if (null == instance) {
			instance = new DownloadTaskList();
		}
		return instance;
	}

	/**
	 * 通过漫画ID查找任务组
	 * 
	 * @param comicId
	 *            漫画ID
	 * @return 任务组
	 */
	public DownloadQueue findTaskById(String comicId) {
		if (comicId == null) {
			return null;
		}
		// Linear scan in which the first match wins, so a later queue with the same comicId is
		// never returned here.
		Vector items = getItems();
		DownloadQueue task;
		int size = items.size();
		for (int i = 0; i < size; i++) {
			task = (DownloadQueue) items.get(i);
			if (task != null && task.comicId.equals(comicId)) {
				return task;
			}
		}
		return null;
	}

	/**
	 * 添加任务
	 * 
	 * @param task
	 *            任务
	 * @return 若不存在则添加到任务列表并返回true,若已存在则返回false
	 */
	public boolean addTask(DownloadQueue task) {
		if (task == null) {
			return false;
		}
		Vector items = getItems();
		// Duplicates are judged by equals on the queue object, not by comparing comicId.
		if (items.contains(task)) {
			//任务已存在
			return false;
		} else {
			items.add(task);
			return true;
		}
	}

	public Vector getItems() {
		if (items == null) {
			items = new Vector();
		}
		return items;
	}
}

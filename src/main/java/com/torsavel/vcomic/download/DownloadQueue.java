/*
 * Tracks one comic's chapter download tasks in five Vectors, and getOrCreateList picks one of them
 * for each DownloadFilter. addSorted inserts each task before the first one with a higher
 * chapterPosition, so lists filled only through it stay ascending with one task per position. To
 * move a task to another state, a method pairs addSorted on one list with removeFrom on another,
 * as markDownloading and markDownloaded do. The remove helpers take a task out of several lists at
 * once. getCount, getChapter and hasPending read only the chapters list.
 */
package com.torsavel.vcomic.download;

import com.torsavel.vcomic.model.PageState;
import java.util.Vector;

public class DownloadQueue extends DownloadInfo {

	public Vector allTasks = new Vector();

	public Vector chapters = new Vector();

	public Vector waitingTasks = new Vector();

	public Vector pausingTasks = new Vector();

	public Vector finishedTasks = new Vector();

	public PageState reader;

	public PageState source;

	public DownloadQueue() {
	}

	/**
	 * A null chapter leaves comicId and comicName unset.
	 */
	public DownloadQueue(ChapterDownloadTask chapter) {
		if (chapter != null) {
			this.comicId = chapter.comicId2;
			this.comicName = chapter.comicName2;
		}
	}

	public DownloadQueue(String bookId, String bookName) {
		super();
		this.comicId = bookId;
		this.comicName = bookName;
	}

	private Vector getStateList(DownloadFilter filter) {
		return getOrCreateList(filter);
	}

	public int getCount() {
		return chapters != null ? chapters.size() : 0;
	}

	/**
	 * Returns the first task in chapters, in list order, whose state equals the argument, or null
	 * if none matches.
	 */
	public ChapterDownloadTask getChapter(int state) {
		if (!isEmpty()) {
			int size = getCount();
			for (int i = 0; i < size; i++) {
				ChapterDownloadTask chapter = (ChapterDownloadTask) chapters
						.get(i);
				if (chapter != null) {
					if (chapter.state == state) {
						return chapter;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Matches on chapterId; a null id or a filter that maps to no list gives null.
	 */
	public ChapterDownloadTask findByName(DownloadFilter filter,
			String comicChapterId) {
		if (comicChapterId != null) {
			Vector stateList = getStateList(filter);
			if (stateList != null) {
				int size = stateList.size();
				for (int i = 0; i < size; i++) {
					ChapterDownloadTask item = (ChapterDownloadTask) stateList
							.get(i);
					if (item != null && item.chapterId.equals(comicChapterId)) {
						return item;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Filters other than ALL, DOWNLOADING and DOWNLOADED remove nothing.
	 */
	public final void removeByState(ChapterDownloadTask chapter,
			DownloadFilter filter, boolean all) {
		if (filter == DownloadFilter.ALL) {
			removeChapter(chapter, all);
		} else if (filter == DownloadFilter.DOWNLOADING) {
			removeWithDownloading(chapter, all);
		} else if (filter == DownloadFilter.DOWNLOADED) {
			removeWithDownloaded(chapter, all);
		}
	}

	/**
	 * The task always leaves ALL; it leaves DOWNLOADING only when removeTask is true.
	 */
	public void removeWithDownloading(ChapterDownloadTask chapter,
			boolean removeTask) {
		removeFrom(DownloadFilter.ALL, chapter);
		if (removeTask == true) {
			removeFrom(DownloadFilter.DOWNLOADING, chapter);
		}
	}

	public final void clear(DownloadFilter state) {
		Vector stateList = getStateList(state);
		if (stateList != null) {
			stateList.clear();
		}
	}

	/**
	 * Always returns false, whether or not the task was inserted.
	 */
	public boolean markDownloading(ChapterDownloadTask chapter) {
		addSorted(DownloadFilter.DOWNLOADING, chapter);
		removeFrom(DownloadFilter.DOWNLOADED, chapter);
		return false;
	}

	/**
	 * Inserts the task ordered by chapter position; returns false if a task
	 * with the same position is already present.
	 */
	public boolean addSorted(DownloadFilter filter, ChapterDownloadTask addTask) {
		// Example: positions [2, 5, 9]. Adding 7 inserts it before 9 at index 2. Adding 12 appends
		// it after the last item. Adding 5 returns false and leaves the list unchanged.
		Vector stateList = getStateList(filter);
		if (stateList != null && addTask != null) {
			int size = stateList.size();
			if (size == 0) {
				stateList.add(addTask);
				return true;
			} else {
				for (int i = 0; i < size; i++) {
					ChapterDownloadTask item = (ChapterDownloadTask) stateList
							.get(i);
					if (item != null) {
						int position = item.chapterPosition;
						if (position == addTask.chapterPosition) {
							return false;
						} else if (position > addTask.chapterPosition) {
							stateList.add(i, addTask);
							return true;
						} else if (i == size - 1) {
							stateList.add(addTask);
							return true;
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Returns 0 when the task was found and removed, and -1 when it is null or absent, or when the
	 * filter maps to no list.
	 */
	public byte removeFrom(DownloadFilter filter, ChapterDownloadTask task) {
		byte b = -1;
		Vector stateList = getStateList(filter);
		if (stateList != null) {
			if (task != null && stateList.contains(task)) {
				stateList.remove(task);
				b = 0;
			}
		}
		return b;
	}

	/**
	 * Compares the filter's ordinal with the inherited constants. FILTER_ALL selects allTasks,
	 * FILTER_DOWNLOADING selects chapters, FILTER_DOWNLOADED selects waitingTasks, FILTER_FAILED
	 * selects pausingTasks and FILTER_NOW_DOWNLOADING selects finishedTasks. A chosen field that
	 * was set to null is recreated first. A null filter or an unmatched ordinal returns null.
	 */
	public Vector getOrCreateList(DownloadFilter filter) {
		Vector results = null;
		if (filter != null) {
			int ordinal = filter.ordinal();
			if (FILTER_ALL == ordinal) {
				if (allTasks == null) {
					allTasks = new Vector();
				}
				results = allTasks;
			} else if (FILTER_DOWNLOADING == ordinal) {
				if (chapters == null) {
					chapters = new Vector();
				}
				results = chapters;
			} else if (FILTER_DOWNLOADED == ordinal) {
				if (waitingTasks == null) {
					waitingTasks = new Vector();
				}
				results = waitingTasks;
			} else if (FILTER_FAILED == ordinal) {
				if (pausingTasks == null) {
					pausingTasks = new Vector();
				}
				results = pausingTasks;
			} else if (FILTER_NOW_DOWNLOADING == ordinal) {
				if (finishedTasks == null) {
					finishedTasks = new Vector();
				}
				results = finishedTasks;
			}
		}
		return results;
	}

	public void removeWithDownloaded(ChapterDownloadTask chapterToRemove,
			boolean removeTask) {
		removeFrom(DownloadFilter.ALL, chapterToRemove);
		if (removeTask == true) {
			removeFrom(DownloadFilter.DOWNLOADED, chapterToRemove);
		}
	}

	/**
	 * True as soon as any task in chapters has state 2.
	 */
	public boolean hasPending() {
		boolean b = false;
		int count = getCount();
		for (int i = 0; i < count; i++) {
			ChapterDownloadTask chapter = (ChapterDownloadTask) chapters.get(i);
			if (chapter != null && chapter.state == 2) {
				b = true;
				break;
			}
		}
		return b;
	}

	/**
	 * The task goes into DOWNLOADING only if ALL accepted it, so a position already in ALL is
	 * added to neither list.
	 */
	public boolean addToQueue(ChapterDownloadTask chapter) {
		boolean ret = false;
		if (chapter != null) {
			ret = addSorted(DownloadFilter.ALL, chapter);
			if (ret) {
				addSorted(DownloadFilter.DOWNLOADING, chapter);
			}
		}
		return ret;
	}

	public void markDownloaded(ChapterDownloadTask chapter) {
		if (chapter != null) {
			addSorted(DownloadFilter.DOWNLOADED, chapter);
			removeFrom(DownloadFilter.DOWNLOADING, chapter);
		}
	}

	/**
	 * Here the flag controls removal from ALL, while the task always leaves DOWNLOADED and
	 * DOWNLOADING.
	 */
	public void removeChapter(ChapterDownloadTask chapterToRemove,
			boolean removeTask) {
		if (removeTask == true) {
			removeFrom(DownloadFilter.ALL, chapterToRemove);
		}
		removeFrom(DownloadFilter.DOWNLOADED, chapterToRemove);
		removeFrom(DownloadFilter.DOWNLOADING, chapterToRemove);
	}

	public boolean isEmpty() {
		return getCount() == 0;
	}

	public boolean containsChapter(DownloadFilter filter,
			ChapterDownloadTask addItem) {
		boolean b = false;
		Vector stateList = getStateList(filter);
		if (stateList != null) {
			int size = stateList.size();
			for (int i = 0; i < size; i++) {
				ChapterDownloadTask item = (ChapterDownloadTask) stateList
						.get(i);
				// Compares by chapterPosition, the same key addSorted uses to reject duplicates;
				// addItem must not be null.
				if (item != null && item.chapterPosition == addItem.chapterPosition) {
					b = true;
					break;
				}
			}
		}
		return b;
	}

	public ChapterDownloadTask getCurrentChapter() {
		return getChapter(1);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		{
			sb.append("[");
			sb.append(comicId);
			sb.append(",");
			sb.append(comicName);
			sb.append("]");
		}
		return sb.toString();
	}
}

/*
 * Values passed to detailActivity.startChapterAction; ChaptersAdapter sends CHAPTER when a
 * chapter's status icon is clicked.
 */
package com.torsavel.vcomic;

public enum ChapterAction {
    NONE,
    READ_ONLINE,
    DOWNLOAD_ALL,
    ADD_REMOVE_SHELF,
    CHAPTER
}

/*
 * Holds one download request while it waits on the network. The constructor used fixes the type
 * code, so pick it by the kind of request. Nothing here does the download.
 */
package com.torsavel.vcomic.download;

import com.torsavel.vcomic.model.ChapterIndex;

/**
 * 等待网络确认的下载请求：1001 整部漫画，1002 单个章节，1003 回调
 */
class DownloadRequest {
    /**
     * Set once by the constructor; no code here changes it.
     */
    public int type;
    public int position;
    public String comicName;
    public String comicId;
    public String comicCover;
    public String chapterName;
    public String chapterId;
    public String configLink;
    public String authorId;
    /**
     * Null for chapter requests (1002), because their constructor never sets it.
     */
    public Callback callback;

    /**
     * Only this constructor fills position and the comic and chapter fields. Requests from the
     * other two keep those null and position 0.
     */
    public DownloadRequest(int pos, String comicName, String comicId, String comicCover,
                           String chapterName, String chapterId, String configLink, String authorId) {
        this.type = 1002;
        this.position = pos;
        this.comicName = comicName;
        this.comicId = comicId;
        this.comicCover = comicCover;
        this.chapterName = chapterName;
        this.chapterId = chapterId;
        this.configLink = configLink;
        this.authorId = authorId;
    }

    public DownloadRequest(ChapterIndex comicData, Callback callback) {
        this.type = 1001;
        this.callback = callback;
    }

    public DownloadRequest(Callback callback) {
        this.type = 1003;
        this.callback = callback;
    }
}

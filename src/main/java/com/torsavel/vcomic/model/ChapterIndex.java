/*
 * Chapter index kept as an ordered Vector plus maps keyed by id and by title, and separate maps
 * for ticket and cache data. All start empty.
 */
package com.torsavel.vcomic.model;

import java.util.HashMap;
import java.util.Vector;

/**
 * 章节索引
 */
public class ChapterIndex {
    public HashMap idMap;
    public HashMap titleMap;
    public HashMap ticketInfo;
    public HashMap cacheMap;
    public Vector list;
    
    public ChapterIndex(){
        idMap = new HashMap();
        titleMap = new HashMap();
        ticketInfo = new HashMap();
        cacheMap = new HashMap();
        
        list = new Vector();
    }

    /**
     * Counts only entries in list, so anything held only in the maps is not counted.
     */
    public int getChapterCount() {
        int size = 0;
        size = list.size();
        return size;
    }
}

/*
 * Holds a total alongside an item Vector that starts empty; total is not tied to its size.
 */
package com.torsavel.vcomic.model;

import java.util.Vector;

/**
 * 包含记数的列表
 * 
 */
public class IndexedList {
    public int total;
    public Vector items;

    public IndexedList() {
        items = new Vector();
    }
}

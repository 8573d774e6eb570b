/*
 * Pairs a count with an item Vector; count is set separately, not from the Vector's size.
 */
package com.torsavel.vcomic.model;

import java.util.Vector;

/**
 * 包含记数的LIST
 */
public class CountedList {
    public int count;
    public Vector items;

    public CountedList() {
        items = new Vector();
    }
}

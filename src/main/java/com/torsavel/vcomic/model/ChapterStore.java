/*
 * Holds a LinkedList of items, a HashMap index and three raw Vectors (tags, types, pending), each
 * created empty.
 */
package com.torsavel.vcomic.model;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

public class ChapterStore {
    public LinkedList items = new LinkedList();
    public HashMap index = new HashMap();
    public Vector tags = new Vector();
    public Vector types = new Vector();
    public Vector pending = new Vector();
}

package com.torsavel.vcomic.model;

/**
 * index defaults to 0, and name and value to null.
 */
public class TextItem extends Object {
    public String name;
    public String value;
    public int index;
}

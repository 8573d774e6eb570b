package com.torsavel.vcomic.model;

/**
 * index defaults to 0, and message and value to null.
 */
public class TextItem extends Object {
    public String message;
    public String value;
    public int index;
}

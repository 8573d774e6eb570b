package com.torsavel.vcomic.model;

/**
 * 命令名称和目标（url，视图索引等）的配对
 * 
 */
public class NamedLink {
    /**
     * name is the label, and url or index is the target it points to.
     */
    public String name;
    public String url;
    public int index;
}

package com.torsavel.vcomic.model;

/**
 * 命令名称和目标（url，视图索引等）的配对
 * 
 */
public class NamedLink {
    /**
     * status is the result code, message the text shown for it and newTime the time sent with it.
     */
    public String message;
    public String newTime;
    public int status;
}

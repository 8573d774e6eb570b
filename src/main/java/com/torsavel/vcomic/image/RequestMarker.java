package com.torsavel.vcomic.image;

/**
 * 空的标记接口
 */
public interface RequestMarker {

}

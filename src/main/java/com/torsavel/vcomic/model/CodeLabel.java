/*
 * Plain public-field pair where code defaults to 0 and label to null.
 */
package com.torsavel.vcomic.model;

/**
 * 数值与显示字符串的对照组合
 *
 *
 */
public class CodeLabel {
    public int code;
    public String label;
}

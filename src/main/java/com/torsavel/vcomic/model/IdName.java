package com.torsavel.vcomic.model;

/**
 * ID_NAME_PAIR (code,name),
 * 
 * 由两个属性组成，一个ID（Number），一个显示名称（String）
 * 
 * 
 */
public class IdName {
	/**
	 * code is the number, and name is the text shown for it.
	 */
	public int code;
	public String name;
}

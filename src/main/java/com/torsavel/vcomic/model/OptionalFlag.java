/*
 * enabled starts null, so callers must null-check it before unboxing.
 */
package com.torsavel.vcomic.model;

/***
 * 选项数据结构，意味着一些标识的取值为true/false/空，这个定义比boolean更广泛而且适用性也比较灵活。可以比较property
 * option
 * 
 */
public class OptionalFlag {
	public Boolean enabled;

}

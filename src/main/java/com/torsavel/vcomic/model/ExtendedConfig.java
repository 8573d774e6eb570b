/*
 * Adds an int version and an empty extras HashMap to the fields IdName declares.
 */
package com.torsavel.vcomic.model;

import java.util.HashMap;

public class ExtendedConfig extends IdName {
	public int version;
	public HashMap extras=new HashMap();
}

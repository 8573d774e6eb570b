/*
 * Holds two raw HashMaps, content and user, both created empty.
 */
package com.torsavel.vcomic.model;

import java.util.HashMap;

public class ConfigStore {
	public HashMap content=new HashMap();
	public HashMap user=new HashMap();
}

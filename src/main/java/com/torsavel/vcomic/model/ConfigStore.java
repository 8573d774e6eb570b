package com.torsavel.vcomic.model;

import java.util.HashMap;

public class ConfigStore {
	/**
	 * Both are raw, unsynchronized maps that start empty.
	 */
	public HashMap cache=new HashMap();
	public HashMap config=new HashMap();
}

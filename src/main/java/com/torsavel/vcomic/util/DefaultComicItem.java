/*
 * Subclass of ExtendedConfig that adds nothing beyond a no-argument constructor.
 */
package com.torsavel.vcomic.util;

import com.torsavel.vcomic.model.ExtendedConfig;

public class DefaultComicItem extends ExtendedConfig {

	public DefaultComicItem() {
	}

}

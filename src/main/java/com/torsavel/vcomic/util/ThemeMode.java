package com.torsavel.vcomic.util;

/**
 * Define two theme modes for Vcomic.
 * <p/>
 * <h3>Table of themes:</h3>
 * <ul>
 * <li>{@link #DAYTIME}
 * <li>{@link #NIGHT}
 * </ul>
 */
public enum ThemeMode {
	/**
	 * Theme of daytime mode.
	 */
	DAYTIME,
	/**
	 * Theme of night mode.
	 */
	NIGHT,
}

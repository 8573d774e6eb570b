/*
 * Chooses where ImageLoader puts a drawable: SRC sets the image content, BACKGROUND sets the view
 * background.
 */
package com.torsavel.vcomic.image;

public enum DisplayTarget {
	SRC, BACKGROUND;
}

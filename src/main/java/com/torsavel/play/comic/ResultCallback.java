/*
 * Single-method callback handing an untyped result object to its caller.
 */
package com.torsavel.play.comic;

public interface ResultCallback {
	void onResult(Object object);
}

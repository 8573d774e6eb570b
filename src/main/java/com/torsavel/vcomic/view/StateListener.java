package com.torsavel.vcomic.view;

/**
 * Told when a view's state changes.
 */
public interface StateListener {

	void onStateChanged(int state);
}

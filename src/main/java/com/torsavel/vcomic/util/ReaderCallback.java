/*
 * Callback hooks for start, manager setup, integer progress, and a result object with a status
 * code.
 */
package com.torsavel.vcomic.util;

public interface ReaderCallback {
	public void onStart();

	public void initManagers();

	public void onProgress(int progress);

	public void onResult(Object result, int status);
}

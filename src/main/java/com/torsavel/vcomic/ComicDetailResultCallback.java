package com.torsavel.vcomic;

import com.torsavel.vcomic.util.ReaderCallback;

/**
 * Forwards every reader result to the activity's onLoadError with a null client. The other callbacks
 * do nothing.
 */
class ComicDetailResultCallback implements ReaderCallback {
	final ComicDetailActivity activity;
	ComicDetailResultCallback(ComicDetailActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onResult(Object result, int action) {
		activity.onLoadError(null, result, action);
	}
			
	@Override
	public void onStart() {
		
	}
	
	@Override
	public void onProgress(int progress) {
		
	}
	
	@Override
	public void initManagers() {
		
	}
}

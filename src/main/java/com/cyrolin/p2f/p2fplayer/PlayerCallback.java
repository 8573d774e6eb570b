/*
 * Host hooks for loading resources, the loading state, errors and the cache path.
 */
package com.cyrolin.p2f.p2fplayer;

public interface PlayerCallback {
	
	void loadImage(String path,int source);
	void setLoading(int loading);
	void onError(Throwable th,Object obj);
	String getCachePath();
}

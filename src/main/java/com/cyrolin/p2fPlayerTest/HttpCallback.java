/*
 * Events an HTTP request reports back: body, error code, redirect, unresolved host.
 */
package com.cyrolin.p2fPlayerTest;

public interface HttpCallback {
	public void onComplete();
	public void onError(int responseCode);
	public void onRedirect(String newUrl);
	public void onData(byte[] data, String contentType);
	public void onHostUnresolved();
}

/*
 * Passes each downloaded body to the activity's player as raw bytes; every other event has an
 * empty handler.
 */
package com.cyrolin.p2fPlayerTest;

class PlayerDataCallback implements HttpCallback {
	final PlayerActivity activity;

	PlayerDataCallback(PlayerActivity act) {
		activity = act;
	}
	
	@Override
	public void onData(byte[] data, String contentType) {
		activity.player.onBytesReceived(data);		
	}

	@Override
	public void onError(int code) {
	}

	@Override
	public void onComplete() { 
	} 
	@Override
	public void onRedirect(String newUrl) {
	}
	
	@Override
	public void onHostUnresolved() {}	
	
}

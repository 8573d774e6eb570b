/*
 * Pool task that runs one request through the loader's processRequest and prints any throwable
 * instead of letting it escape.
 */
package com.torsavel.vcomic.image;

final class RequestTask implements Runnable {

	final HttpLoader loader;

	public HttpRequest request;

	public RequestTask(HttpLoader loader, HttpRequest request) {
		this.loader = loader;
		this.request = request;
	}

	@Override
	public final void run() {
		if (request != null) {
			// Start download
			try {
				loader.processRequest(request);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
}

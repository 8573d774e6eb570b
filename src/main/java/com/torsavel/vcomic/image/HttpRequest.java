/*
 * Holds one download's settings, state and results, and passes events to its RequestCallback
 * listeners. The loader moves the state from idle to requesting to header response, and cancel is
 * sticky: once STATE_CANCEL is set, setState keeps it. The loader fills responseCode,
 * contentLength, the response headers, the connection and a response stream or data. It then calls
 * notifyCanProceed, notifyData, notifyError and notifyResponse, and when no listener claims the
 * response, notifyResponse calls complete, which takes the request off its loader.
 */
package com.torsavel.vcomic.image;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class HttpRequest {

	/**
	 * Indexed by the STATE_ values 0 to 4.
	 */
	public static final String[] STATE_NAMES = { "STATE_IDLE",
			"STATE_REQUESTING", "STATE_HEADER_RESPONSE", "STATE_BODY_RESPONSE",
			"STATE_CANCEL" };

	/**
	 * MODE_PROXY is compared with the priority byte when the loader opens a connection.
	 */
	public static byte MODE_DEFAULT = 0, MODE_PROXY = 1, MODE_TYPE_2 = 2,
			MODE_TYPE_3 = 3;

	public static byte STATE_IDLE = 0, STATE_REQUESTING = 1,
			STATE_HEADER_RESPONSE = 2, STATE_BODY_RESPONSE = 3, STATE_CANCEL = 4;

	/**
	 * Set by submit; complete uses it to take the request off the loader's list.
	 */
	protected HttpLoader loader;

	/**
	 * Set when a non-error response arrives; resetConnection disconnects it.
	 */
	protected HttpURLConnection connection;

	/**
	 * Request headers applied by the loader. The vector is created by addHeader or addHeaders and
	 * can hold repeated keys.
	 */
	protected Vector headers;

	/**
	 * Only matters with a stream body: true gathers the whole body into data, and false passes
	 * chunks to onData instead.
	 */
	public boolean cacheInMemory = true;

	protected int responseCode;

	private InputStream responseStream;

	private Vector responseHeaders;

	private Vector listeners;

	private URL url;

	private byte[] data;

	private String method, referer, userAgent;

	private Vector progressListeners;

	private InputStream postBody;

	private Object tag;

	/**
	 * True makes the loader read the body itself; false hands the open stream to the caller.
	 */
	private boolean streamBody;

	/**
	 * execute opens a connection only when type is 0 or 1, and it uses priority as the connection
	 * mode.
	 */
	private byte priority, type;

	/**
	 * -1 from construction until a response sets it; resetConnection sets it to 0.
	 */
	protected int contentLength;

	private boolean acceptGzip;

	private int timeout;

	private byte state;

	/**
	 * The array may be the loader's reused buffer when the chunk filled all 5120 bytes.
	 */
	protected final synchronized void notifyData(HttpLoader source, byte[] data, byte type) {
		if (listeners != null) {
			synchronized (listeners) {
				for (int i = 0; i < listeners.size(); i++) {
					RequestCallback listener = (RequestCallback) listeners
							.elementAt(i);
					if (listener != null) {
						listener.onData(source, this, data, type);
					}
				}
			}
		}
	}

	public final void setResponseStream(InputStream stream) {
		this.responseStream = null;
		this.responseStream = stream;
	}

	/**
	 * Chains to defaults of no tag, type 0, priority MODE_DEFAULT, no referer or user agent,
	 * timeout 80, method GET, no POST body and stream body on.
	 */
	public HttpRequest(String url) {
		this(url, (byte) 0, MODE_DEFAULT, null, null, 80);
	}

	/**
	 * Returns false when any listener's onStatus returned false, and true when there are no
	 * listeners.
	 */
	protected final synchronized boolean notifyCanProceed(HttpLoader source, byte code) {
		boolean flag = true;
		if (listeners != null) {
			synchronized (listeners) {
				for (int i = 0; i < listeners.size(); i++) {
					RequestCallback listener = (RequestCallback) listeners
							.elementAt(i);
					// Every listener is asked, even after one has refused
					flag = (listener != null && !listener.onStatus(source, this, code)) ? false : flag;
				}
			}
		}
		return flag;
	}

	public final void setStreamBody(boolean value) {
		streamBody = value;
	}

	/**
	 * Same as the full constructor with method GET and no POST body.
	 */
	public HttpRequest(String s, RequestCallback listener,
			RequestMarker progressListener, Object tag, byte indicator,
			boolean streamBody, byte priority2, String referer,
			String userAgent2, int timeout2) {
		this(s, "GET", listener, progressListener, null, tag, indicator,
				streamBody, priority2, referer, userAgent2, timeout2);
	}

	public final void setTag(Object tag) {
		this.tag = tag;
	}

	/**
	 * A malformed url is printed and leaves url null; submit then skips the request and
	 * processRequest throws. contentLength starts at -1 and gzip is accepted by default.
	 */
	public HttpRequest(String url, String method2, RequestCallback listener,
			RequestMarker progressListener, InputStream postBody, Object tag2,
			byte indicator, boolean streamBody2, byte priority2,
			String referer2, String userAgent2, int timeout2) {
		if (listener != null) {
			listeners = new Vector();
			listeners.addElement(listener);
		}
		if (progressListener != null) {
			progressListeners = new Vector();
			progressListeners.addElement(progressListener);
		}
		try {
			this.url = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		method = method2;
		this.postBody = postBody;
		tag = tag2;
		streamBody = streamBody2;
		type = indicator;
		priority = priority2;
		referer = referer2;
		userAgent = userAgent2;
		timeout = timeout2;
		contentLength = -1;
		acceptGzip = true;
	}

	public final void setReferer(String referer) {
		this.referer = referer;
	}

	/**
	 * Passes the error to each non-null listener's onError, in order.
	 */
	protected final synchronized void notifyError(HttpLoader source, Throwable error) {
		if (listeners != null) {
			synchronized (listeners) {
				for (int i = 0; i < listeners.size(); i++) {
					RequestCallback listener = (RequestCallback) listeners
							.elementAt(i);
					if (listener != null) {
						listener.onError(source, this, error);
					}
				}
			}
		}
	}

	/**
	 * Same as the next constructor with stream body on.
	 */
	public HttpRequest(String s, Object tag, byte indicator, byte priority2,
			String referer, String userAgent2, int timeout2) {
		this(s, tag, indicator, true, priority2, referer, userAgent2, timeout2);
	}

	public HttpRequest(String s, Object tag, byte indicator,
			boolean streamBody, byte priority2, String referer,
			String userAgent2, int timeout2) {
		this(s, null, null, tag, indicator, streamBody, priority2, referer,
				userAgent2, timeout2);
	}

	/**
	 * Appends other's callbacks and progress markers that are not already present, keeping their
	 * order; mergeWith uses this so one download serves both requests.
	 */
	private final void copyListenersFrom(HttpRequest other) {
		if (other.listeners != null) {
			if (listeners == null) {
				listeners = new Vector(1);
			}
			synchronized (other.listeners) {
				for (int i = 0; i < other.listeners.size(); i++) {
					RequestCallback listener = (RequestCallback) other.listeners
							.elementAt(i);
					if (!listeners.contains(listener)) {
						listeners.addElement(listener);
					}
				}
			}
		}
		if (other.progressListeners != null) {
			if (progressListeners == null) {
				progressListeners = new Vector(1);
			}
			synchronized (other.progressListeners) {
				for (int i = 0; i < other.progressListeners.size(); i++) {
					RequestMarker listener = (RequestMarker) other.progressListeners
							.elementAt(i);
					if (!progressListeners.contains(listener)) {
						progressListeners.addElement(listener);
					}
				}
			}
		}
	}

	public final void setPriority(byte priority) {
		this.priority = priority;
	}

	public HttpRequest(String url, byte indicator, byte priority2,
			String referer2, String userAgent2, int timeout2) {
		this(url, null, indicator, priority2, referer2, userAgent2, timeout2);
	}

	public final void setAcceptGzip(boolean acceptGzip) {
		this.acceptGzip = acceptGzip;
	}

	public final boolean isAcceptGzip() {
		return acceptGzip;
	}

	/**
	 * Because STATE_CANCEL cannot be left, reset and resetConnection cannot bring a cancelled
	 * request back to idle.
	 */
	protected final void setState(byte state) {
		// A cancelled request keeps its state
		if (this.state != STATE_CANCEL) {
			this.state = state;
		}
	}

	public final void reset() {
		resetConnection(true);
	}

	/**
	 * Clears response headers and the stream and disconnects any held connection; data and
	 * responseCode keep their values. resetState false keeps the current state.
	 */
	public final void resetConnection(boolean resetState) {
		if (responseHeaders != null) {
			synchronized (responseHeaders) {
				responseHeaders.removeAllElements();
				responseHeaders.trimToSize();
			}
		}
		responseStream = null;
		HttpLoader.disconnect(connection);
		contentLength = 0;
		if (resetState) {
			setState(STATE_IDLE);
		}
	}

	public final void setData(byte[] data) {
		this.data = data;
	}

	public final void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * A pair with a null key or value is skipped, so the null-key status entry never lands here.
	 * Duplicates are found through contains, which uses KeyValuePair.equals.
	 */
	protected final synchronized void addResponseHeader(String key, String value) {
		if (responseHeaders == null) {
			responseHeaders = new Vector();
		}
		if (key != null && value != null) {
			KeyValuePair header = new KeyValuePair(key, value);
			synchronized (responseHeaders) {
				if (!responseHeaders.contains(header)) {
					responseHeaders.addElement(header);
				}
			}
		}
	}

	public final boolean isStreamBody() {
		return streamBody;
	}

	public final int getResponseCode() {
		return responseCode;
	}

	/**
	 * While still requesting, this only marks the request cancelled, so the loader stops at its
	 * next check. In any other state it releases the connection and returns to idle unless
	 * cancelled. Either way the request leaves its loader's list.
	 */
	public final void complete() {
		if (state == STATE_REQUESTING) {
			cancel();
		} else {
			resetConnection(state != STATE_CANCEL);
		}
		if (loader != null) {
			loader.remove(this);
		}
	}

	/**
	 * result is 0 for success, 1 for failure and 2 for cancel, and the loader always passes
	 * statusCode 0. Every listener is asked; if any onComplete returns true, complete is not
	 * called here.
	 */
	protected final synchronized void notifyResponse(HttpLoader source, byte result, int statusCode) {
		boolean processed = false;
		if (listeners != null) {
			synchronized (listeners) {
				for (int i = 0; i < listeners.size(); i++) {
					RequestCallback listener = (RequestCallback) listeners
							.elementAt(i);
					processed = (listener != null && listener.onComplete(
							source, this, result, statusCode)) || processed;
				}
			}
		}
		if (!processed) {
			complete();
		}
	}

	/**
	 * A listener already present is not added twice.
	 */
	public final synchronized void addListener(RequestCallback listener) {
		if (listeners == null) {
			listeners = new Vector();
		}
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.addElement(listener);
			}
		}
	}

	public final URL getUrl() {
		return url;
	}

	/**
	 * Returns the first request header that matchesKey accepts, or null.
	 */
	public final KeyValuePair getHeader(String key) {
		if (headers != null) {
			synchronized (headers) {
				for (int i = 0; i < headers.size(); i++) {
					KeyValuePair header = (KeyValuePair) headers.elementAt(i);
					if (header != null && header.matchesKey(key)) {
						return header;
					}
				}
			}
		}
		return null;
	}

	public final KeyValuePair getResponseHeader(String key) {
		if (responseHeaders != null) {
			synchronized (responseHeaders) {
				for (int i = 0; i < responseHeaders.size(); i++) {
					KeyValuePair header = (KeyValuePair) responseHeaders
							.elementAt(i);
					if (header != null && header.matchesKey(key)) {
						return header;
					}
				}
			}
		}
		return null;
	}

	public final String getReferer() {
		return referer;
	}

	public final Object getTag() {
		return tag;
	}

	public final void cancel() {
		setState(STATE_CANCEL);
	}

	/**
	 * Appends without replacing, so every repeated key reaches applyHeaders, and the last one wins
	 * on the connection.
	 */
	public final synchronized void addHeader(String key, String value) {
		if (headers == null) {
			headers = new Vector();
		}
		if (key != null && value != null) {
			KeyValuePair pair = new KeyValuePair(key, value);
			headers.addElement(pair);
		}
	}

	public final String getMethod() {
		return method;
	}

	public final boolean isCancelled() {
		return getState() == STATE_CANCEL;
	}

	public final void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public final byte getPriority() {
		return priority;
	}

	public final int getTimeout() {
		return timeout;
	}

	public final void setMethod(String method) {
		this.method = method;
	}

	public final byte[] getData() {
		return data;
	}

	public final String getUserAgent() {
		return userAgent;
	}

	protected final InputStream getPostBody() {
		return postBody;
	}

	/**
	 * Pairs each key with the value at the same enumeration position and skips null entries; a
	 * non-String key or value throws ClassCastException.
	 */
	public final synchronized void addHeaders(Hashtable headers) {
		if (headers != null) {
			if (this.headers == null) {
				this.headers = new Vector();
			}
			Enumeration keys = headers.keys();
			Enumeration values = headers.elements();
			String key = null;
			String value = null;
			while (keys.hasMoreElements() && values.hasMoreElements()) {
				key = (String) keys.nextElement();
				value = (String) values.nextElement();
				if (key != null && value != null) {
					KeyValuePair pair = new KeyValuePair(key, value);
					this.headers.addElement(pair);
				}
			}
		}
	}

	public final byte getType() {
		return type;
	}

	public final synchronized byte getState() {
		return state;
	}

	@Override
	public String toString() {
		return super.toString()
				+ ((url != null) ? " URL: " + url.toString() : "");
	}

	/**
	 * Returns true when other can share this request. other's listeners are then attached here,
	 * and submit never runs other. This requires the same URL, this request not cancelled, no POST
	 * body on other, the same tag object (==), and Range headers absent on both sides or equal.
	 */
	protected final boolean mergeWith(HttpRequest other) {
		if (other.getUrl().equals(getUrl())) {
			if (!isCancelled()) {
				if (other.getPostBody() == null) {
					if (other.getTag() == tag) {
						// Merge only when the Range headers are missing on both sides or equal
						KeyValuePair range = other.getHeader("Range"), myRange = getHeader("Range");
						if ((range == null && myRange == null)
								|| (range != null && range.equals(myRange))) {
							copyListenersFrom(other);
							return true;
						}
					}
				}
			}
		}
		return false;
	}
}

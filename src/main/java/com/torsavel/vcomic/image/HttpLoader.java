/*
 * Runs HTTP requests on a thread pool. submit either merges a new request into a matching listed
 * one or records it and queues a RequestTask, whose run goes through processRequest,
 * executeRequest and execute. execute opens the connection, applies headers and any POST body,
 * reads the status code, follows 301/302 via followRedirect and resolveUrl, and retries a -1 code.
 * Otherwise it copies the response headers into the request and hands over the body as an open
 * stream, as one in-memory buffer, or as chunks for listeners. Results go back through the
 * request's notify methods, and the requests vector keeps each submitted request until remove is
 * called.
 */
package com.torsavel.vcomic.image;

import android.net.Proxy;
import android.util.Log;

import com.torsavel.vcomic.util.StreamUtils;
import com.torsavel.vcomic.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public final class HttpLoader {

	/**
	 * Counts retries after a -1 response code. It is one field for the whole loader rather than
	 * per request, and it is reset to 0 only when the retry limit is reached.
	 */
	public int retryCount;

	/**
	 * Runs each queued RequestTask; cancelAll also clears its pending tasks.
	 */
	public final ThreadPool executor;

	/**
	 * Requests submitted and not yet removed. submit scans it for merge candidates and cancelAll
	 * cancels each entry, both over a toArray snapshot so removals from other threads cannot
	 * disturb the loop.
	 */
	private final Vector requests;

	public HttpLoader(int maxThreads, int stackSize) {
		executor = new ThreadPool(0, maxThreads, maxThreads, stackSize);
		requests = new Vector();
	}

	private final String getBaseDirectory(String requestUrl) {
		if (requestUrl.indexOf("://") < 0) {
			requestUrl = "http://" + requestUrl;
		}
		if (!requestUrl.endsWith("/")) {
			// Determine if URL is host-only, for example:
			// http://example.com
			int lastSlash = requestUrl.lastIndexOf('/');
			// The last slash being the second slash of :// means no path follows the host.
			if (lastSlash == requestUrl.indexOf("://") + 2) {
				String protocol = requestUrl.substring(0,
						requestUrl.indexOf("://")).toLowerCase();
				if (!"rms".equals(protocol) && !"res".equals(protocol)
						&& !"file".equals(protocol)) {
					// Host-only URL: append the trailing slash
					requestUrl += "/";
				} else {
					// Local schemes keep everything up to the last slash, i.e.:
					// file:///picture.png
					requestUrl = requestUrl.substring(0, lastSlash + 1);
				}
			} else {
				// Drops the file name and the slash before it; resolveUrl adds the slash back
				// before joining.
				requestUrl = requestUrl.substring(0, lastSlash);
			}
		}
		return requestUrl;
	}

	private final String resolveUrl(String path, String s) {
		if (s.length() != 0) {
			if (s.startsWith("#") || s.indexOf("://") > 0) {
				// Fragment links and absolute URLs are used as they are
				return s;
			}
			String base;
			if (path.indexOf("://") < 0) {
				base = "http://" + path;
			} else {
				base = path;
			}
			if (s.startsWith("./")) { // Remove redundant reference
				s = s.substring(2);
			}
			int questionIndex = base.indexOf("?");
			if (questionIndex >= 0) {
				base = base.substring(0, questionIndex);
			}
			if (s.startsWith("/")) { // From root
				base = getHostRoot(path);
				s = s.substring(1); // Skip root slash
			} else if (!s.startsWith("?")) { // Not a new query
				base = getBaseDirectory(path);
			}
			if (s.startsWith("?")) {
				questionIndex = path.indexOf("?");
				if (questionIndex >= 0) {
					path = path.substring(0, questionIndex);
				}
				path += s;
			} else {
				if (!base.endsWith("/")) {
					base += "/";
				}
				while (s.startsWith("../")) {
					s = s.substring(3);
					int lastSlash = base.lastIndexOf('/', base.length() - 2);
					if (lastSlash != base.indexOf("://") + 2) {
						base = base.substring(0, lastSlash + 1);
					}
				}
				path = base + s;
			}
		}
		return path;
	}

	private final HttpURLConnection openConnection(URL url, byte mode,
			String referer, String userAgent, int timeout) throws IOException {
		String host = url.getHost();
		int port = url.getPort();
		// Taken before url is replaced, so host and port describe the original target; -1 means
		// the URL named no port, and 80 is assumed.
		if (port == -1) {
			port = 80;
		}
		HttpURLConnection conn = null;
		if (mode == HttpRequest.MODE_PROXY) {
			String proxyHost = Proxy.getDefaultHost();
			StringBuffer httpURL = new StringBuffer().append("http://").append(
					proxyHost).append(url.getFile());
			url = new URL(httpURL.toString());
		}
		conn = (HttpURLConnection) url.openConnection();
		if (mode == HttpRequest.MODE_PROXY) {
			// Pass the original host and port to the proxy
			conn.setRequestProperty(referer, host + ":" + port);
		}
		return conn;
	}

	/**
	 * Accepts null, so callers can pass a connection that was never stored.
	 */
	public static final void disconnect(HttpURLConnection conn) {
		if (conn != null) {
			conn.disconnect();
		}
	}

	/**
	 * Copies the request's own headers onto the connection while holding the vector's lock, so a
	 * concurrent addElement cannot change it mid-loop. Null entries and null keys are skipped, and
	 * a null value is sent as an empty string. A later pair with the same key replaces an earlier
	 * one, because setRequestProperty overwrites.
	 */
	private final void applyHeaders(HttpURLConnection conn, Vector headers) {
		if (conn == null) {
			throw new NullPointerException("conn");
		}
		if (headers != null) {
			synchronized (headers) {
				for (int i = 0; i < headers.size(); i++) {
					KeyValuePair header = (KeyValuePair) headers.elementAt(i);
					if (header != null) {
						String key = header.getKey(), value = header.getValue();
						if (key != null) {
							if (value == null) {
								value = "";
							}
							conn.setRequestProperty(key, value);
						}
					}
				}
			}
		}
	}

	/**
	 * Called at each point where work may stop. On cancel, abort disconnects and reports result 2
	 * to listeners, and the caller returns at once.
	 */
	private final boolean cancelIfRequested(HttpRequest request,
			HttpURLConnection conn) {
		boolean cancel = request.getState() == HttpRequest.STATE_CANCEL;
		if (cancel) {
			abort(request, conn);
			return true;
		}
		return false;
	}

	/**
	 * Runs one HTTP exchange and returns true when the response was taken on, including the cancel
	 * cases. It returns false on connection, body-read, status-code or I/O failure. It recurses
	 * for retries and redirects, so one call can open several connections.
	 */
	private final boolean execute(HttpRequest request, URL url) {
		byte[] bytes = null;
		boolean completed = true;
		HttpURLConnection conn = null;
		if (request.getType() == 0 || request.getType() == 1) {
			try {
				conn = openConnection(url, request.getPriority(), request
						.getReferer(), request.getUserAgent(), request
						.getTimeout());
			} catch (IOException e) {
				// Failed to connect
				e.printStackTrace();
				return false;
			}
		}
		applyHeaders(conn, request.headers);
		// The Content-Encoding of the reply later selects the matching decoder.
		if (request.isAcceptGzip()) {
			conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
		}

		// Fixed limits of 40 s to connect and 20 s per read.
		conn.setConnectTimeout(40000);
		conn.setReadTimeout(20000);
		conn.setDoInput(true);
		// Any method other than GET is sent as POST.
		if ("GET".equals(request.getMethod())) {
			try {
				conn.setRequestMethod("GET");
			} catch (ProtocolException e1) {
				e1.printStackTrace();
			}
		} else {

			try {
				conn.setRequestMethod("POST");
			} catch (ProtocolException e) {
				e.printStackTrace();
			}
			int length = 0;
			// A POST with no body writes nothing and sets no Content-Length.
			if (request.getPostBody() == null) {
				bytes = null;
			} else {
				try {
					// The whole body is buffered first so Content-Length is known before the
					// output stream opens.
					bytes = StreamUtils.readAllBytes(request.getPostBody());
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
				length = bytes.length;
			}
			if (bytes != null) {
				conn.setRequestProperty("Content-Length", Integer
						.toString(length));
				conn.setDoOutput(true);

				OutputStream out = null;
				try {
					try {
						out = conn.getOutputStream();
						StreamUtils.writeBytes(out, bytes);
					} catch (IOException e) {
						e.printStackTrace();
						return false;
					}
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		}
		// Marks the request as waiting. getResponseCode below sends the request and blocks until a
		// status line arrives or a timeout expires.
		if (request.getState() != HttpRequest.STATE_CANCEL) {
			request.setState(HttpRequest.STATE_REQUESTING);
		}
		try {
			Log.i("m8book.VComic","[" + url + "] httpclient--++++++++++++--开始请求");
			int code = conn.getResponseCode();
			Log.e("m8book.VComic","[" + url + "] httpclient--++++++++++++--返回码："+code);
			// A cancel that arrived during the wait still counts as completed, so true is
			// returned.
			if (cancelIfRequested(request, conn)) {
				return completed;
			} else {
				// Only 301 and 302 are followed; other 3xx codes reach the success branch.
				boolean attemptRedirect = code == 301 || code == 302;
				if (attemptRedirect) {
					return followRedirect(conn, request, url);
				} else if (code == -1) {
					if (retryCount < 2) {
						retryCount++;
						disconnect(conn);
						return execute(request, url);
					} else {
						// Give up after two retries
						retryCount = 0;
						request.responseCode = code;
						disconnect(conn);
						return false;
					}
				} else if (code == 500 || code == 404 || code == 502
						|| code == 401 || code == 504) {
					request.responseCode = code;
					disconnect(conn);
					return false;
				} else {
					// Headers are copied before listeners are asked, so onStatus can read them
					// through getResponseHeader.
					copyHeaders(conn, request);
					if (cancelIfRequested(request, conn)) {
						return true;
					} else {
						// getContentLength gives -1 when the server sent no length.
						request.contentLength = conn.getContentLength();
						request.responseCode = code;
						// Kept so resetConnection can disconnect it later.
						request.connection = conn;
						if (request.getState() != HttpRequest.STATE_CANCEL) {
							request
									.setState(HttpRequest.STATE_HEADER_RESPONSE);
						}

						// Any listener's onStatus can refuse the body, and a refusal cancels the
						// request and disconnects.
						boolean proceed = request.notifyCanProceed(this , (byte) 0);
						if (proceed) {
							InputStream in;

							String contentEncoding = conn
									.getHeaderField("Content-Encoding");
							if (contentEncoding == null) {
								in = conn.getInputStream();
							} else if (StringUtils.endsWithIgnoreCase("gzip",
									contentEncoding)) {
								in = new GZIPInputStream(conn.getInputStream());
							} else if (StringUtils.endsWithIgnoreCase("deflate",
									contentEncoding)) {
								in = new InflaterInputStream(conn.getInputStream());
							} else {
								// Unknown encoding type
								in = conn.getInputStream();
							}
							// In stream-body mode the loader reads the whole body itself.
							// Otherwise the open, possibly decoding stream goes to the request for
							// the caller to read, and the connection stays open until
							// resetConnection disconnects it.
							if (request.isStreamBody()) {
								ByteArrayOutputStream byos = null;
								if (request.cacheInMemory) {
									// Collect the whole body in memory
									byos = new ByteArrayOutputStream();
								}
								byte[] buffer = new byte[5120];
								while (true) {
									int size = in.read(buffer);
									// read on a non-empty buffer blocks for at least one byte or
									// returns -1 at end of stream, so only end of stream leaves
									// the loop.
									if (size > 0) {
										// Checked once per chunk, so a cancelled download stops
										// within one more read.
										if (cancelIfRequested(request,
												conn)) {
											return true;
										}
										if (byos != null) {
											byos.write(buffer, 0, size);
										} else {
											// Hand each chunk to the listeners
											byte[] fresh = buffer;
											// A full 5120-byte chunk passes buffer itself, which
											// the next read overwrites, so a listener that keeps
											// the array must copy it. A shorter chunk gets its own
											// exact-size array.
											if (size != buffer.length) {
												fresh = new byte[size];
												System
														.arraycopy(
																buffer,
																0,
																fresh,
																0,
																size);
											}
											request.notifyData(this ,
													fresh, (byte) 0);
										}
									} else {
										break;
									}
								}
								if (byos != null) {
									try {
										byos.flush();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								// The body is fully read, so the connection is released before the
								// result is handed over.
								in.close();
								disconnect(conn);
								if (byos != null) {
									// The same bytes are stored as data and also exposed as a new
									// stream, so callers can use either.
									bytes = byos.toByteArray();
									request.setData(bytes);

									ByteArrayInputStream respin;
									respin = new ByteArrayInputStream(bytes);
									try {
										byos.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
									// Place the whole file as a single piece
									// now.
									request.setResponseStream(respin);
								} else {
									// Just give the request a null stream.
									request
											.setResponseStream((InputStream) null);
								}
							} else {
								request.setResponseStream(in);
							}
						} else {
							request.setState(HttpRequest.STATE_CANCEL);
							abort(request, conn);
						}
						// Reached both after a delivered body and after a listener refused it.
						return true;
					}
				}
			}
		} catch (Exception e1) {
			// Any exception while waiting or reading disconnects, reports onError and fails.
			// processRequest then also reports result 1 unless the request was cancelled.
			e1.printStackTrace();
			disconnect(conn);
			request.notifyError(this , e1);

			return false;
		}
	}

	/**
	 * Follows a 301/302 by resolving Location against the current URL and calling execute again,
	 * so each hop adds one level of recursion.
	 */
	private final boolean followRedirect(HttpURLConnection conn,
			HttpRequest request, URL url) {
		// Follow the redirect
		String location = conn.getHeaderField("Location");
		// With no Location header, the code polls getResponseCode every 500 ms for about 1.5 s.
		// Only a final 200 or 206 lets it continue; anything else fails the redirect.
		if (location == null) {
			int code = HttpURLConnection.HTTP_MOVED_TEMP; // 302
			// Without a location, poll the response code for a while
			long start = System.currentTimeMillis();
			long after = 1500;
			while (System.currentTimeMillis() - start < after) {
				try {
					Thread.sleep(500);
					code = conn.getResponseCode();
					if (code == 200) {
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (code == 200 || code == 206) {
				// Normal.
			} else {
				disconnect(conn);
				return false;
			}
		}
		// The old connection is dropped before the next one opens.
		disconnect(conn);

		String resolved = resolveUrl(url.toString(), location);
		URL redirectURL;
		try {
			redirectURL = new URL(resolved);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		}
		return execute(request, redirectURL);
	}

	private final String getHostRoot(String requestUrl) {
		if (requestUrl == null) {
			return "";
		}
		String hostRoot = "";
		// Keep the protocol prefix
		int protocolIndex = requestUrl.indexOf("://");
		if (protocolIndex >= 0) {
			String protocol = requestUrl.substring(0, protocolIndex + 3);
			requestUrl = requestUrl.substring(protocolIndex + 3);
			hostRoot = protocol;
		}
		String result = null;
		int length = requestUrl.length();
		if (length == 0) {
			return "";
		}
		int j;
		for (j = 0; (j < length) && (requestUrl.charAt(j) != '/')
				&& (requestUrl.charAt(j) != '\\'); j++) {
			;
		}
		if (j < length) {
			result = requestUrl.substring(0, j + 1);
		} else {
			result = requestUrl + "/";
		}
		hostRoot += result;
		return hostRoot;
	}

	/**
	 * Reports result 2. If no listener's onComplete claims it, notifyResponse calls complete,
	 * which removes the request from the loader.
	 */
	private void abort(HttpRequest request, HttpURLConnection conn) {
		disconnect(conn);
		request.notifyResponse(this , (byte) 2, 0);
	}

	// -- Private utility methods

	private static final void copyHeaders(HttpURLConnection src,
			HttpRequest dest) {
		// Walks header fields by index until getHeaderFieldKey returns null. Index 0 is read even
		// though its key is null, since HttpURLConnection commonly keeps the status line there;
		// addResponseHeader then drops that null-key entry.
		if (src == null) {
			throw new NullPointerException("conn");
		}
		if (dest == null) {
			throw new NullPointerException("info");
		}
		int index = 0;
		while (true) {
			String key = src.getHeaderFieldKey(index);
			if (key != null || index == 0) {
				dest.addResponseHeader(key, src.getHeaderField(index));
				index++;
			} else {
				break;
			}
		}
	}

	/**
	 * Marks every listed request cancelled and clears tasks still waiting in the pool. Running
	 * requests stop at their next cancel check, and entries leave the list only when their own
	 * complete calls remove.
	 */
	public final void cancelAll() {
		Object[] listed = requests.toArray();
		for (int i = 0; i < listed.length; i++) {
			HttpRequest request = (HttpRequest) listed[i];
			if (request != null) {
				request.cancel();
			}
		}
		executor.clearPendingTasks();
	}

	public void remove(HttpRequest request) {
		requests.removeElement(request);
	}

	/**
	 * Does nothing for a null request or one whose URL failed to parse. If a listed request
	 * accepts it through mergeWith, its listeners join that request and nothing new runs, and
	 * cancelOthers is ignored. Otherwise the request is reset, and cancelAll runs before it is
	 * added, so the new request itself is not cancelled. isVisual goes to the pool unchanged.
	 */
	public final void submit(HttpRequest request, boolean cancelOthers,
			boolean isVisual) {
		if (request != null && request.getUrl() != null) {
			Object[] listed = requests.toArray();
			for (int i = 0; i < listed.length; i++) {
				HttpRequest r = (HttpRequest) listed[i];
				if (r != null) {
					if (r.mergeWith(request)) {
						return;
					}
				}
			}
			request.reset();
			if (cancelOthers) {
				cancelAll();
			}
			request.loader = this;
			requests.addElement(request);
			executor.execute(new RequestTask(this, request), isVisual);
		}
	}

	/**
	 * http, https and ftp all go to execute. Any other scheme throws a plain Exception carrying
	 * the URL, passed through rethrow because it is not declared.
	 */
	public final boolean executeRequest(HttpRequest request) {
		String protocol = request.getUrl().getProtocol();
		boolean status = false;
		if ("http".equals(protocol)) {
			status = execute(request, request.getUrl());
		} else if ("https".equals(protocol)) {
			status = execute(request, request.getUrl());
		} else if ("ftp".equals(protocol)) {
			status = execute(request, request.getUrl());
		} else {
			throw HttpLoader.<RuntimeException> rethrow(new Exception(request
					.getUrl().toString()));
		}
		return status;
	}

	/**
	 * Entry point from RequestTask. Reports result 0 for success or 1 for failure; a cancelled
	 * request gets no report here, since abort has reported it already or nothing is sent.
	 */
	public final void processRequest(HttpRequest request) {
		if (request == null) {
			throw new NullPointerException("request");
		}
		if (request.getUrl() == null) {
			throw new NullPointerException("request");
		}
		boolean status = executeRequest(request);
		if (request.getState() != HttpRequest.STATE_CANCEL) {
			request.notifyResponse(this , status ? (byte) 0
					: (byte) 1, 0);
		}
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(
			Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original Throwable is thrown as is. The
		// RuntimeException return type only lets callers write throw rethrow(...).
		throw (T) thrown;
	}
}

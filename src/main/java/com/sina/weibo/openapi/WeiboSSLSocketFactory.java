/*
 * An Apache HttpClient SSL socket factory whose sockets come from its own TLS SSLContext. That
 * context trusts servers through SystemTrustManager, not through the truststore handed to the
 * superclass.
 */
package com.sina.weibo.openapi;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

class WeiboSSLSocketFactory extends SSLSocketFactory {

	/**
	 * The field initializer runs after super(truststore) returns and before the constructor's own
	 * statements, so the context exists when init is called.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");

	public WeiboSSLSocketFactory(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);
		SystemTrustManager tm = new SystemTrustManager(this);
		// With null key managers and a null SecureRandom, no client certificate is offered and the
		// default randomness source is used.
		sslContext.init(null, new TrustManager[] { tm }, null);
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		// Layers TLS over an already connected socket for the given host and port; autoClose
		// decides whether closing the wrapper also closes that socket.
		return sslContext.getSocketFactory().createSocket(socket, host, port,
				autoClose);

	}
}

/*
 * Implements X509TrustManager by passing every client check, server check and accepted-issuer
 * query to the platform's default X509 trust manager. That manager is looked up once, when the
 * object is constructed. The factory reference is only stored.
 */
package com.sina.weibo.openapi;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class SystemTrustManager implements X509TrustManager {

	final WeiboSSLSocketFactory factory;
	// 证书校验交给系统默认的信任库
	private final X509TrustManager systemTrustManager;

	SystemTrustManager(WeiboSSLSocketFactory factory)
			throws NoSuchAlgorithmException, KeyStoreException {
		super();
		this.factory = factory;
		this.systemTrustManager = findSystemTrustManager();
	}

	private static X509TrustManager findSystemTrustManager()
			throws NoSuchAlgorithmException, KeyStoreException {
		TrustManagerFactory tmf = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null KeyStore makes the factory load the platform's default trust store.
		tmf.init((KeyStore) null);
		// The first X509TrustManager found is used. If none exists, the KeyStoreException makes
		// the constructor fail, so an instance never holds a null delegate.
		for (TrustManager tm : tmf.getTrustManagers()) {
			if (tm instanceof X509TrustManager) {
				return (X509TrustManager) tm;
			}
		}
		throw new KeyStoreException("No X509TrustManager available");
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		systemTrustManager.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		systemTrustManager.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return systemTrustManager.getAcceptedIssuers();
	}
}

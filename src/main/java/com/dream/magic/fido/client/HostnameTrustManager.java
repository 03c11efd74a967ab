/*
 * X509 trust manager for TlsSocketFactory. Every server chain must pass the platform default trust
 * check. When SSLEnableFlag reports enabled, the leaf certificate must also be within its validity
 * period and match the host taken from the request URL. setHostFromUrl and setHostnameVerifier
 * must be called before the handshake.
 */
package com.dream.magic.fido.client;

import com.dream.magic.fido.uaf.util.SSLEnableFlag;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.X509HostnameVerifier;

public final class HostnameTrustManager implements X509TrustManager {
	private X509HostnameVerifier hostnameVerifier;
	private String host;

	/**
	 * Returns null, which TlsSocketFactory passes to its superclass constructor.
	 */
	public final KeyStore getKeyStore(){
		return null;
	}

	/**
	 * A malformed URL is only printed and leaves the previous host, initially null, in place.
	 */
	public final void setHostFromUrl(String url) {
		try {
			this.host = new URL(url).getHost();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	public final void setHostnameVerifier(X509HostnameVerifier hostnameVerifier) {
		this.hostnameVerifier = hostnameVerifier;
	}
		
	public final void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) {

	}

	public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (chain == null || chain.length == 0) {
			throw new CertificateException("Empty certificate chain");
		}

		// When the flag is off, validity and hostname are not checked here, but the default trust
		// check below still runs.
		if (SSLEnableFlag.getSSLEnable()) {
			X509Certificate cert = chain[0];
			cert.checkValidity();
			try {
				this.hostnameVerifier.verify(host, cert);
			} catch (SSLException e) {
				throw new CertificateException(e.getMessage());
			}
		}

		// Any failure from the platform check is rethrown as a CertificateException with the
		// original message.
		try {
			defaultTrustManager().checkServerTrusted(chain, authType);
		} catch (Exception e) {
			throw new CertificateException(e.getMessage());
		}
	}

	public final X509Certificate[] getAcceptedIssuers() {
		try {
			return defaultTrustManager().getAcceptedIssuers();
		} catch (Exception e) {
			return new X509Certificate[0];
		}
	}

	/**
	 * A null KeyStore makes the factory use the system default trust anchors. The first trust
	 * manager returned is cast to X509TrustManager.
	 */
	private static X509TrustManager defaultTrustManager() throws Exception {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init((KeyStore) null);
		return (X509TrustManager) tmf.getTrustManagers()[0];
	}

}

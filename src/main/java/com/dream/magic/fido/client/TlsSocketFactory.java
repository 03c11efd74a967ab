/*
 * SSL socket factory for the Apache HTTP client. It builds sockets from a TLSv1.2 context whose
 * only trust manager is the given HostnameTrustManager, and limits every socket it creates to
 * TLSv1.2.
 */
package com.dream.magic.fido.client;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

final public class TlsSocketFactory extends SSLSocketFactory{
	private SSLContext sslContext = null;
	
	public TlsSocketFactory(HostnameTrustManager trustManager) 
		throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
		// The superclass is built from the trust manager's key store, which is null.
		super(trustManager.getKeyStore());

		sslContext = SSLContext.getInstance("TLSv1.2");
		// No key managers are given, so no client certificate is offered.
		sslContext.init(null, new TrustManager[] { trustManager }, new SecureRandom());
	}

	public final SSLContext getSslContext() {
		return this.sslContext;
	}

	@Override
	public final Socket createSocket() throws IOException {
		SSLSocket ss = (SSLSocket)sslContext.getSocketFactory().createSocket();
		ss.setEnabledProtocols(new String[] {"TLSv1.2"});
		return ss;
	}

	@Override
	public final Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		SSLSocket ss = (SSLSocket)sslContext.getSocketFactory().createSocket(s, host, port, autoClose);
		ss.setEnabledProtocols(new String[] {"TLSv1.2"});
		return ss;
	}
}

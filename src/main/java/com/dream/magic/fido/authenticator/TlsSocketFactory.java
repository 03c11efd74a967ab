/*
 * Socket factory for Apache HttpClient's https scheme that creates sockets from its own TLS 1.2
 * SSLContext. The context is initialised with the given HostnameTrustManager and no client keys.
 * Both socket-creating overrides limit the enabled protocols to TLSv1.2.
 */
package com.dream.magic.fido.authenticator;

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

public final class TlsSocketFactory extends SSLSocketFactory 
{
	private SSLContext sslContext = null;

	public TlsSocketFactory(HostnameTrustManager trustManager) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException 
	{
		// The superclass constructor receives the trust manager's KeyStore, which is null; the
		// sockets actually used come from sslContext below.
		super(trustManager.getKeyStore());
		sslContext = SSLContext.getInstance("TLSv1.2");
		sslContext.init(null, new TrustManager[] { trustManager }, new SecureRandom());
	}

	public final SSLContext getSslContext()
	{
		return sslContext;
	}

	@Override
	public final Socket createSocket() throws IOException 
	{
		SSLSocket socket = (SSLSocket) sslContext.getSocketFactory().createSocket();
		// Limits the handshake to TLS 1.2, so a server that lacks it cannot connect.
		socket.setEnabledProtocols(new String[] { "TLSv1.2" });
		return socket;
	}

	@Override
	public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException 
	{
		// Layered variant that wraps an existing connected socket; autoClose decides whether
		// closing the TLS socket also closes the underlying one.
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		sslSocket.setEnabledProtocols(new String[] { "TLSv1.2" });
		return sslSocket;
	}
}

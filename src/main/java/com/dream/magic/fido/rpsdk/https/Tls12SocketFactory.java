/*
 * Adapts Apache HttpClient's socket factory so that sockets come from a TLS 1.2 SSLContext using
 * the given trust manager and no client keys, and each socket is limited to TLSv1.2. The context
 * is exposed so the caller can read the sessions its handshakes produce.
 */
package com.dream.magic.fido.rpsdk.https;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public final class Tls12SocketFactory extends SSLSocketFactory {

    private SSLContext sslContext = null;

    public SSLContext getSslContext(){
        return this.sslContext;
    }

    public Tls12SocketFactory(HostVerifyingTrustManager trustManager) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        // Both socket-creating overrides below use sslContext instead of the superclass's own SSL
        // setup.
        super((KeyStore)null);
        this.sslContext = SSLContext.getInstance("TLSv1.2");
        // Null key managers mean the client presents no certificate of its own.
        this.sslContext.init(null, new TrustManager[] { trustManager }, new SecureRandom());
    }

    @Override
    public Socket createSocket() throws IOException {
        javax.net.ssl.SSLSocketFactory factory = sslContext.getSocketFactory();
        SSLSocket socket = (SSLSocket) factory.createSocket();
        // Limits the handshake to TLS 1.2 even if the provider enables other versions by default.
        socket.setEnabledProtocols(new String[] { "TLSv1.2" });
        return socket;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        javax.net.ssl.SSLSocketFactory factory = sslContext.getSocketFactory();
        // The layered form wraps an already connected socket, such as one tunnelled through a
        // proxy.
        SSLSocket sslSocket = (SSLSocket) factory.createSocket(socket, host, port, autoClose);
        sslSocket.setEnabledProtocols(new String[] { "TLSv1.2" });
        return sslSocket;
    }
}

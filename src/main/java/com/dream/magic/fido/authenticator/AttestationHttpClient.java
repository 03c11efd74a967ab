/*
 * Owns the HTTP client used to fetch an attestation on a background thread. startRequest passes
 * this instance to an AttestationRequestThread, which uses the static accessors to store the URL
 * as host, build and publish a client, record the response status and clear the client afterwards.
 * The https scheme uses a TlsSocketFactory limited to TLS 1.2, whose trust manager checks the
 * server certificate against the host taken from that URL. cancel interrupts the thread and shuts
 * down the client's connection manager.
 */
package com.dream.magic.fido.authenticator;

import android.annotation.TargetApi;
import android.os.Build;

import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class AttestationHttpClient
{
	private int statusCode = 0;
	private final String tag = "b";

	private String hostName = null;
	private HttpClient client = null;

	private int connectTimeout = 10000;
	private int socketTimeout = 20000;
	private Thread requestThread = null;

	/**
	 * These static accessors let the request thread read and write this instance's private state;
	 * each setter returns the value it stored.
	 */
	public static int setStatusCode(AttestationHttpClient owner, int statusCode)
	{
		owner.statusCode = statusCode;
		return statusCode;
	}

	public static String setHostName(AttestationHttpClient owner, String hostName)
	{
		owner.hostName = hostName;
		return hostName;
	}

	public static HttpClient buildClientFor(AttestationHttpClient owner)
	{
		return owner.buildHttpClient();
	}

	public static HttpClient setClient(AttestationHttpClient owner, HttpClient client)
	{
		owner.client = client;
		return client;
	}

	public static String getTag(AttestationHttpClient owner)
	{
		return owner.tag;
	}

	public static HttpClient getClient(AttestationHttpClient owner)
	{
		return owner.client;
	}

	public static int getStatusCodeOf(AttestationHttpClient owner)
	{
		return owner.statusCode;
	}

	private SSLSocketFactory createSslSocketFactory() 
	{
		TlsSocketFactory tlsSocketFactory = null;
		try {
			
			// The host must be set before the factory is built, because the trust manager compares
			// the server certificate with it during the handshake.
			HostnameTrustManager hostnameTrustManager = new HostnameTrustManager();
			hostnameTrustManager.setHostFromUrl(hostName);
			hostnameTrustManager.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			tlsSocketFactory = new TlsSocketFactory(hostnameTrustManager);
			tlsSocketFactory.getSslContext();

		} catch (Exception e) {
			// Any setup failure yields null, so registering the https scheme below throws and
			// buildHttpClient falls back to a default client.
			tlsSocketFactory = null;
		}
		return tlsSocketFactory;
	}

	private HttpClient buildHttpClient()
	{
		try
		{
			TlsSocketFactory tlsSocketFactory = (TlsSocketFactory) createSslSocketFactory();

			HttpParams params = new BasicHttpParams();
			// Connect timeout of 10 s and read timeout of 20 s, taken from the millisecond fields.
			HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
			HttpConnectionParams.setSoTimeout(params, socketTimeout);
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schReg.register(new Scheme("https", tlsSocketFactory , 443));

			// A thread-safe manager lets cancel shut connections down from another thread while
			// the request thread is using them.
			ClientConnectionManager connManager =  new ThreadSafeClientConnManager(params, schReg);
			connManager.closeExpiredConnections();

			return new DefaultHttpClient(connManager, params);

		} catch (Exception e) {

			// Fallback client with default schemes and parameters, so it has neither the TLS 1.2
			// factory nor the timeouts above.
			return new DefaultHttpClient();
		}	
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public final void startRequest(String url, String requestData , ResponseCallback callback) 
	{
		// Each call starts a new thread and replaces this reference, so cancel reaches only the
		// most recent request.
		requestThread = new AttestationRequestThread(this, url, requestData, callback);
		requestThread.start();
	}

	public final int getStatusCode()
	{
		return statusCode;
	}

	/**
	 * Shutting down the connection manager closes open connections, so a pending execute on the
	 * request thread fails and reports null through its callback while registration is in
	 * progress.
	 */
	public final void cancel() {

		try {
			if (requestThread != null) {
				FidoLog.debug(tag, ">>>> Compulsion Close Thread");
				requestThread.interrupt();
			}
			if (client != null) {
				FidoLog.debug(tag, ">>>> Compulsion ShutDown");
				client.getConnectionManager().shutdown();
				client = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

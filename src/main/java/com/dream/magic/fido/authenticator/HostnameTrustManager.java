/*
 * Trust manager for the attestation TLS connection. It rejects an empty chain and checks that the
 * leaf certificate is currently valid and matches the configured host. It then runs the platform's
 * default trust manager over the whole chain and turns any failure into a CertificateException.
 * The host and the hostname verifier must be set before a handshake; AttestationHttpClient
 * supplies both.
 */
package com.dream.magic.fido.authenticator;


import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.X509HostnameVerifier;

public final class HostnameTrustManager implements X509TrustManager 
{	
	private String host;
	private X509HostnameVerifier hostnameVerifier;

	@Override
	public final void checkClientTrusted(X509Certificate[] chain, String authType) 
	{
	}

	@Override
	public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException 
	{
		if (chain == null || chain.length == 0)
			throw new CertificateException("Empty certificate chain");
		
		if (chain != null && chain.length > 0) 
		{
			X509Certificate cert = chain[0];
			// Throws when the current time lies outside the leaf certificate's validity period.
			cert.checkValidity();
			try 
			{
				// Only the leaf certificate is matched against the host.
				hostnameVerifier.verify(host,cert);
			} 
			catch (SSLException ex) 
			{
				//hostname 검증하는 부분이 예외.
				throw new CertificateException(ex.getMessage());				
			}
			
			
			
			try 
			{
				//여기가 인증서 검증하하는 부분임
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init((KeyStore)null);										
				X509TrustManager xtm = (X509TrustManager) tmf.getTrustManagers()[0];
				xtm.checkServerTrusted(chain, authType);			

			} 
			catch (Exception ex) { }


			try 
			{
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// Initialising with a null KeyStore loads the system's default set of trusted CAs.
				tmf.init((KeyStore)null);										
				X509TrustManager xtm = (X509TrustManager) tmf.getTrustManagers()[0];
				xtm.checkServerTrusted(chain, authType);			

			} 
			catch (Exception ex) 
			{									
				// Rewrapped so that the TLS stack receives the standard exception type and aborts
				// the handshake.
				throw new CertificateException(ex.getMessage());
			}	
		}	
	}

	@Override
	public final X509Certificate[] getAcceptedIssuers() 
	{
		return null;
	}

	//URL에서 호스트명을 추출해 설정하는 부분임
	public final void setHostFromUrl(String url) 
	{
		// Only the host part of the URL is kept; a malformed URL leaves the previous host
		// unchanged, which is null if none was ever set.
		try {			
			URL urlResolve = new URL(url);
			host = urlResolve.getHost();			

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}	
	}

	//이 부분도 파라미터 셋팅하는 부분임
	public final void setHostnameVerifier(X509HostnameVerifier hostnameVerifier) 
	{
		this.hostnameVerifier = hostnameVerifier;
	}


	/**
	 * Returns null, which TlsSocketFactory passes to its superclass constructor.
	 */
	public final KeyStore getKeyStore()
	{		
		KeyStore keyStore = null;
		return keyStore;
	}


}

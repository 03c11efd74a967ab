/*
 * Decides during the TLS handshake whether the server is trusted. It first records the encoding of
 * the leaf certificate, then checks the leaf's validity dates and that it matches the host taken
 * from the configured URL. Finally it runs the chain through the platform's default trust manager;
 * a failed date, hostname or final platform check rejects the handshake with a
 * CertificateException. setHost and setHostnameVerifier must be called before the handshake, and
 * FidoHttpsClient later reads the stored encoding as a fallback source of the server certificate.
 */
package com.dream.magic.fido.rpsdk.https;

import com.dream.magic.fido.rpsdk.util.DebugLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.X509HostnameVerifier;

public final class HostVerifyingTrustManager implements X509TrustManager
{
    private String host = null;

    private X509HostnameVerifier hostnameVerifier = null;

    private KeyStore keyStore = null;

    /**
     * DER form of the last leaf certificate seen by checkServerTrusted; it is stored before any
     * check runs, so it is set even when the handshake is then rejected.
     */
    private byte[] encodedCert = null;

    /**
     * Keeps only the host part, so a URL with a port and path yields just the host name; a
     * malformed URL leaves the host unchanged.
     */
    public final void setHost(final String url)
    {
        URL hstUrl = null;

        try
        {
            hstUrl = new URL(url);

            this.host = hstUrl.getHost();
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
    }

    public final void setHostnameVerifier(X509HostnameVerifier hostnameVerifier)
    {
        this.hostnameVerifier = hostnameVerifier;
    }

    public final byte[] getEncodedCert()
    {
        return encodedCert;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) {}

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
        if (chain != null && chain.length > 0)
        {
            // Stored first so the fallback certificate exists even if a later check throws.
            encodedCert = chain[0].getEncoded();
        }
        else
        {
            throw new CertificateException("Server certificate chain is empty");
        }

        CertificateException ex;

        if(chain != null && chain.length > 0)
        {
            X509Certificate cert = chain[0];

            // Throws if the current date falls outside the certificate's validity window.
            cert.checkValidity();

            try
            {
                hostnameVerifier.verify(host, cert);
            }
            catch (SSLException e)
            {
                // A hostname mismatch raises SSLException, which is rewrapped so the handshake
                // fails with a CertificateException.
                throw new CertificateException(e.getMessage());
            }

            try
            {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore)null);

                TrustManager[] tm = tmf.getTrustManagers();
                ((X509TrustManager)tm[0]).checkServerTrusted(chain, authType);
            }
            catch(Exception e) {
                DebugLog.debug("b","CA TrustManager e : " + e.getMessage());
            }

            // Final check against the platform's default CA store; a rejection here fails the
            // handshake.
            try
            {
                final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore)null);

                TrustManager[] tm = tmf.getTrustManagers();
                ((X509TrustManager)tm[0]).checkServerTrusted(chain, authType);
            }
            catch(Exception e)
            {
                DebugLog.debug("b","JAVA TrustManager e : " + e.getMessage());
                ex = new CertificateException(e.getMessage());
                throw ex;
            }
        }
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers()
    {
        return null;
    }
}

/*
 * Stand-in for the host's javax.security.cert implementation (Android has one; the JDK 17 that runs
 * Robolectric dropped it): javax.security.cert.X509Certificate.getInstance loads this class by name
 * from the boot class path. It wraps the java.security.cert certificate of the same bytes.
 */
package com.sun.security.cert.internal.x509;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.util.Date;

import javax.security.cert.CertificateEncodingException;
import javax.security.cert.CertificateException;
import javax.security.cert.CertificateExpiredException;
import javax.security.cert.CertificateNotYetValidException;
import javax.security.cert.X509Certificate;

public class X509V1CertImpl extends X509Certificate {

    private final java.security.cert.X509Certificate cert;

    public X509V1CertImpl(byte[] encoded) throws CertificateException {
        this(new ByteArrayInputStream(encoded));
    }

    public X509V1CertImpl(InputStream in) throws CertificateException {
        try {
            cert = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        } catch (Exception e) {
            throw new CertificateException(e.getMessage());
        }
    }

    public byte[] getEncoded() throws CertificateEncodingException {
        try {
            return cert.getEncoded();
        } catch (Exception e) {
            throw new CertificateEncodingException(e.getMessage());
        }
    }

    public void verify(PublicKey key) throws CertificateException {
        verify(key, null);
    }

    public void verify(PublicKey key, String provider) throws CertificateException {
        try {
            if (provider == null) {
                cert.verify(key);
            } else {
                cert.verify(key, provider);
            }
        } catch (Exception e) {
            throw new CertificateException(e.getMessage());
        }
    }

    public String toString() { return cert.toString(); }
    public PublicKey getPublicKey() { return cert.getPublicKey(); }

    public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
        checkValidity(new Date());
    }

    public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
        try {
            cert.checkValidity(date);
        } catch (java.security.cert.CertificateExpiredException e) {
            throw new CertificateExpiredException(e.getMessage());
        } catch (java.security.cert.CertificateNotYetValidException e) {
            throw new CertificateNotYetValidException(e.getMessage());
        }
    }

    public int getVersion() { return cert.getVersion() - 1; }
    public BigInteger getSerialNumber() { return cert.getSerialNumber(); }
    public Principal getIssuerDN() { return cert.getIssuerDN(); }
    public Principal getSubjectDN() { return cert.getSubjectDN(); }
    public Date getNotBefore() { return cert.getNotBefore(); }
    public Date getNotAfter() { return cert.getNotAfter(); }
    public String getSigAlgName() { return cert.getSigAlgName(); }
    public String getSigAlgOID() { return cert.getSigAlgOID(); }
    public byte[] getSigAlgParams() { return cert.getSigAlgParams(); }
}

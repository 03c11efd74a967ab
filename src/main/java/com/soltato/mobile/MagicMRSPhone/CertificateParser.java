package com.soltato.mobile.MagicMRSPhone;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

/**
 * An X.509 certificate of the relay handshake. Every parsed certificate is known by its subject, so
 * caCertificate.verify() can check this certificate's dates and its signature by the issuer parsed with it
 * (the CA that ServerHello carries is parsed before the server's certificate).
 */
final class CertificateParser
{
	private static final Map<X500Principal, X509Certificate> known = new HashMap<X500Principal, X509Certificate>();
	final X509Certificate certificate;
	final IssuerCheck caCertificate = new IssuerCheck();

	CertificateParser(byte[] der) throws CertificateException
	{
		certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(der));
		synchronized (known)
		{
			known.put(certificate.getSubjectX500Principal(), certificate);
		}
	}

	byte[] getPublicKeyBytes()
	{
		return certificate.getPublicKey().getEncoded();
	}

	final class IssuerCheck
	{
		void verify() throws Exception
		{
			X509Certificate issuer;
			synchronized (known)
			{
				issuer = known.get(certificate.getIssuerX500Principal());
			}
			if (issuer == null)
			{
				throw new CertificateException("unknown issuer " + certificate.getIssuerX500Principal());
			}
			certificate.checkValidity();
			certificate.verify(issuer.getPublicKey());
		}
	}
}

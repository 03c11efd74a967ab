/*
 * Wraps one ASN.1 single-certificate request, built from its ASN.1 form or from DER bytes, and
 * exposes the certificate ID it asks about.
 */
package com.soltato.jcaos.ocsp;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.f.ASN1OCSPRequest;

public class Request 
{

	public ASN1OCSPRequest asn1;
	
	public Request(ASN1OCSPRequest ocspRequest)
	{
		asn1 = ocspRequest;
	}
	
	public Request(byte[] encoded)
	{
		this(ASN1OCSPRequest.getInstance(new ASN1InputStream(encoded).readObject()));
	}
	
	/**
	 * Unlike the response wrappers, this Object overload also accepts a raw byte array; anything
	 * else throws IllegalArgumentException.
	 */
	public static Request getInstance(Object obj)
	{
		if(obj instanceof ASN1OCSPRequest)
		{
			return new Request((ASN1OCSPRequest)obj);
		}
		else if(obj instanceof byte[])
		{
			return new Request((byte[])obj);
		}
		else
		{
			throw new IllegalArgumentException("unknown object.");
		}
	}
	
	public static Request getInstance(byte[] encoded)
	{
		return new Request(encoded);
	}
	
	public CertID getReqCert()
	{
		return new CertID(asn1.getReqCert());
	}
}

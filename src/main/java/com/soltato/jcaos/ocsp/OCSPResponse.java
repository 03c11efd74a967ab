/*
 * Wraps a parsed OCSP response envelope, built from its ASN.1 form or from DER bytes, and exposes
 * its status and inner response. getResponse unpacks the response bytes into a BasicOCSPResponse
 * for the basic type, and verify checks that inner response's signature. Tracing is read from
 * StringUtils at construction and, when on, makes both accessors log their output.
 */
package com.soltato.jcaos.ocsp;

import com.soltato.jcaos.StringUtils;
import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.f.ASN1OCSPResponse;
import com.soltato.jcaos.asn1.oid.X509ObjectIdentifiers;
import com.soltato.jcaos.exception.NotExistSignerCertException;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.exception.VerifyException;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

public class OCSPResponse 
{

	public ASN1OCSPResponse asn1;
	/**
	 * Captured at construction; later changes to the global trace setting do not affect an
	 * existing instance.
	 */
	public boolean traceEnabled;
	
	public OCSPResponse(ASN1OCSPResponse ocspResponse)
	{
		traceEnabled = false;
		
		asn1 = ocspResponse;
		
		traceEnabled = StringUtils.isTraceEnabled();
	}
	
	public OCSPResponse(byte[] encoded)
	{
		this(ASN1OCSPResponse.getInstance(new ASN1InputStream(encoded).readObject()));
		
		traceEnabled = StringUtils.isTraceEnabled();
	}

	/**
	 * An ASN1OCSPResponse is wrapped and an existing OCSPResponse is returned as is; anything
	 * else, including a byte array passed as Object, is rejected.
	 */
	public static OCSPResponse getInstance(Object obj)
	{
		if(obj instanceof ASN1OCSPResponse)
		{
			return new OCSPResponse((ASN1OCSPResponse)obj);
		}
		else if(obj instanceof OCSPResponse)
		{
			return (OCSPResponse)obj;
		}
		else
		{
			throw new IllegalArgumentException("unknown object.");
		}
	}
	
	public static OCSPResponse getInstance(byte[] encoded)
	{
		return new OCSPResponse(encoded);
	}
	
	public byte[] getEncoded()
	{
		return asn1.getDEREncoded();
	}
	
	public ASN1OCSPResponse getAsn1()
	{
		return asn1;
	}
	
	public ASMConnection getResponse() throws ParsingException
	{
		// Without responseBytes there is nothing to unpack, so null is returned.
		if(asn1.getResponseBytes() == null)return null;
		
		byte[] encoded = asn1.getResponseBytes().getResponse().getOctets();
		
		if(traceEnabled)
		{
			StringUtils.logEntry((Object) this.getClass(), "getResponse");
			StringUtils.logValue(StringUtils.logger, this.getClass(), "getResponse", "(OUT) Response", encoded);
			StringUtils.logExit(this.getClass(), "getResponse");
		}
		
		// Only the basic OCSP response type is understood; any other type OID raises a
		// ParsingException.
		if(asn1.getResponseBytes().getResponseType().equals(
				X509ObjectIdentifiers.id_pkix_ocsp_basic))
		{
			return new BasicOCSPResponse(encoded);
		}
		else
		{
			throw new ParsingException("Unknown respponseType.");
		}
	}
	
	public int getResponseStatus()
	{
		if(traceEnabled)
		{
			StringUtils.logEntry((Object) this.getClass(), "getResponseStatus");
			StringUtils.logValue(StringUtils.logger, this.getClass(), "getResponseStatus", "(OUT) ResponseStatus", 
					Integer.toString(asn1.getResponseStatus().getValue().intValue()));
			StringUtils.logExit(this.getClass(), "getResponseStatus");
		}
		
		// Returns the raw responseStatus enumeration value, where 0 means successful.
		return asn1.getResponseStatus().getValue().intValue();
	}
	
	public void verify() throws NotExistSignerCertException, ParsingException, VerifyException,
						IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, 
						SignatureException, InvalidKeySpecException 
	{
		// If getResponse returns null, the instanceof test fails and verify returns without
		// checking anything.
		ASMConnection basicResponse = getResponse();
		
		if( basicResponse instanceof BasicOCSPResponse)
		{
			((BasicOCSPResponse)basicResponse).verifySignature();
		}	
	}
}

/*
 * Wraps one ASN.1 single response, the status entry for one certificate, and decodes its fields on
 * demand. Status, revocation details, update times and certificate ID are read through the
 * CertStatus, RevokedInfo and CertID wrappers. The static traceEnabled switch is shared with
 * BasicResponseBuilder, which reads it when signing.
 */
package com.soltato.jcaos.ocsp;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.f.ASN1SingleResponse;
import com.soltato.jcaos.exception.ParsingException;

import java.text.ParseException;
import java.util.Date;

public class SingleResponse 
{

	public ASN1SingleResponse asn1;
	
	public static boolean traceEnabled;
	
	public SingleResponse(ASN1SingleResponse singleResponse)
	{
		asn1 = singleResponse;
	}
	
	public SingleResponse(byte[] encoded)
	{
		this(ASN1SingleResponse.getInstance(new ASN1InputStream(encoded).readObject()));
	}
	
	/**
	 * Byte arrays are parsed, existing instances are returned unchanged, and ASN.1 objects are
	 * wrapped.
	 */
	public static SingleResponse getInstance(Object obj)
	{
		if(obj instanceof byte[])
		{
			return new SingleResponse((byte[])obj);
		}
		else if(obj instanceof SingleResponse)
		{
			return (SingleResponse)obj;
		}
		else if(obj instanceof ASN1SingleResponse)
		{
			return new SingleResponse((ASN1SingleResponse)obj);
		}
		else
		{
			throw new IllegalArgumentException("unknown object.");
		}
	}
	
	public static SingleResponse getInstance(byte[] encoded)
	{
		return new SingleResponse(encoded);
	}
	
	public ASN1SingleResponse getAsn1()
	{
		return asn1;
	}
	
	public byte[] getEncoded()
	{
		return asn1.getDEREncoded();
	}
	
	public int getCertStatus()
	{	
		return CertStatus.getInstance(asn1.getCertStatus()).getStatus();
	}
	
	public Date getRevocationTime() throws ParsingException, ParseException
	{
		// Tag 1 is the revoked alternative of the certStatus choice; good and unknown entries
		// carry no revocation details, so they are rejected up front.
		if(asn1.getCertStatus().getTag() != 1)throw new ParsingException("The certificate is not revoked.");
		
		return CertStatus.getInstance(asn1.getCertStatus()).getRevokedInfo().getRevocationTime();
	}
	
	public int getRevocationReason() throws ParsingException
	{
		if(asn1.getCertStatus().getTag() != 1)throw new ParsingException("The certificate is not revoked.");
		
		// Returns -1 when the revoked entry carries no reason code.
		return CertStatus.getInstance(asn1.getCertStatus()).getRevokedInfo().getRevocationReason();
	}
	
	public Date getThisUpdate() throws ParseException
	{
		return asn1.getThisUpdate().getDate();
	}

	public Date getNextUpdate() throws ParseException
	{
		// nextUpdate is optional; null means none was given.
		if(asn1.getNextUpdate() == null)return null;
		
		return asn1.getNextUpdate().getDate();
	}

	public CertID getCertID()
	{
		return new CertID(asn1.getCertID());
	}
	
	public CertStatus getCertStat()
	{
		return CertStatus.getInstance(asn1.getCertStatus());
	}
	
}

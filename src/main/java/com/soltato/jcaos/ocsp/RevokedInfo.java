/*
 * Wraps the ASN.1 revocation details of a revoked certificate, built from its ASN.1 form or from
 * DER bytes, and reads the reason and time back as plain Java values.
 */
package com.soltato.jcaos.ocsp;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.f.ASN1RevokedInfo;

import java.text.ParseException;
import java.util.Date;

public class RevokedInfo 
{

	public ASN1RevokedInfo asn1;
	
	public RevokedInfo(ASN1RevokedInfo revokedInfo)
	{
		asn1 = revokedInfo;
	}
	
	public RevokedInfo(byte[] encoded)
	{
		this(ASN1RevokedInfo.getInstance(new ASN1InputStream(encoded).readObject()));
	}
	
	public static RevokedInfo getInstance(Object obj)
	{
		if(obj instanceof ASN1RevokedInfo)
		{
			return new RevokedInfo((ASN1RevokedInfo)obj);
		}
		else
		{
			throw new IllegalArgumentException("unknown object.");
		}
	}
	
	public static RevokedInfo getInstance(byte[] encoded)
	{
		return new RevokedInfo(encoded);
	}
	
	public byte[] getEncoded()
	{
		return asn1.getDEREncoded();
	}
	
	public int getRevocationReason()
	{
		// The reason field is optional, so -1 signals that none was encoded; otherwise the encoded
		// reason code is returned.
		if(asn1.getRevocationReason() == null)return -1;
		
		return asn1.getRevocationReason().getValue().intValue();
	}
	
	public Date getRevocationTime() throws ParseException
	{
		Date revocationTime = null;

		// The encoded time is converted on each call, and malformed content surfaces as a
		// ParseException.
		revocationTime = asn1.getRevocationTime().getDate();
		
		return revocationTime;
	}
	
	
}

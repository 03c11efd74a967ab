/*
 * Wraps an OtherName, which is a type OID plus an arbitrary value, and exposes the OID as a dotted
 * string and the value as DER bytes. getIdentifyData decodes the value as IdentifyData only when
 * the type OID matches the identifyData identifier, and returns null for any other type.
 */
package com.soltato.jcaos.x509;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.oid.VIDObjectIdentifiers;
import com.soltato.jcaos.asn1.x509.OtherName;
import com.soltato.jcaos.vid.IdentifyData;

public class X509OtherName {

	public OtherName otherName;
	
	public X509OtherName(OtherName otherName) {
		this.otherName = otherName;
	}
	
	public X509OtherName(byte[] otherName) {
		this(OtherName.getInstance(
				new ASN1InputStream(otherName).readObject()));
	}
	
	public static X509OtherName getInstance(Object otherName) {
		if (otherName instanceof byte[])
			return new X509OtherName((byte[])otherName);
		if (otherName instanceof X509OtherName)
			return (X509OtherName)otherName;
		if (otherName instanceof OtherName)
			return new X509OtherName(
					(OtherName)otherName);
		throw new IllegalArgumentException("unknown object.");
	}
	
	public static X509OtherName getInstance(byte[] otherName) {
		return new X509OtherName(otherName);
	}

	public byte[] getEncoded() {
		return this.otherName.getDEREncoded();
	}
	
	public IdentifyData getIdentifyData() {
		if (!this.getTypeId().equals(VIDObjectIdentifiers.id_kisa_identifyData.getId()))
			return null;
		else
			return IdentifyData.getInstance(this.getValue());
	}
	
	public String getTypeId() {
		return this.otherName.getTypeId().getId();
	}
	
	/**
	 * Returns the DER encoding of the inner value object; getIdentifyData parses it, and
	 * X509GeneralName hex-encodes it for display.
	 */
	public byte[] getValue() {
		return this.otherName.getValue().getDERObject().getDEREncoded();
	}
}

/*
 * Wraps a parsed issuing distribution point structure and turns its fields into plain Java values:
 * a list of X509GeneralName objects, booleans for the scope flags and a nine-entry array for the
 * reason bits. An instance is built from a raw structure, from encoded bytes parsed with
 * ASN1InputStream, or through the getInstance factories. Each accessor reads through the wrapped
 * point.
 */
package com.soltato.jcaos.x509;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.x509.GeneralNames;
import com.soltato.jcaos.asn1.x509.IssuingDistributionPoint;
import com.soltato.jcaos.exception.ParsingException;

import java.util.ArrayList;

/**
 * X509 Issuing DistributionPoint
 * 
 */
public class X509IssuingDistributionPoint
{
	public IssuingDistributionPoint point;
	public byte[] encoded;
	
	public X509IssuingDistributionPoint(IssuingDistributionPoint point)
	{
		this.point = point;
	}
	
	public X509IssuingDistributionPoint(byte[] encoded)
	{
		// Parses the bytes into one ASN.1 object and converts it to the structure before
		// delegating to the other constructor.
		this(IssuingDistributionPoint.getInstance(new ASN1InputStream(encoded).readObject()));
	}
	
	/**
	 * Byte arrays are parsed, an existing wrapper is returned unchanged, and a raw structure is
	 * wrapped; any other type, null included, falls through to IllegalArgumentException.
	 */
	public static X509IssuingDistributionPoint getInstance(Object obj)
	{
		if (obj instanceof byte[])
			return new X509IssuingDistributionPoint((byte[]) obj);
		
		if (obj instanceof X509IssuingDistributionPoint)
			return (X509IssuingDistributionPoint) obj;
		
		if (obj instanceof IssuingDistributionPoint)
			return new X509IssuingDistributionPoint((IssuingDistributionPoint) obj);
		
		throw new IllegalArgumentException("unknown object.");
	}
	
	public static X509IssuingDistributionPoint getInstance(byte[] value)
	{
		return new X509IssuingDistributionPoint(value);
	}
	
	public byte[] getEncoded()
	{
		return point.getDEREncoded();
	}
	
	/**
	 * Returns null when no distribution point is present, so callers must tell that case apart
	 * from an empty list.
	 */
	public ArrayList getDistributionPointNames() throws ParsingException
	{
		if (point.getDistributionPoint() != null)
		{
			ArrayList names = new ArrayList();
			
			if (point.getDistributionPoint().getName() instanceof GeneralNames)
			{
				// The name is re-encoded and parsed again to get a GeneralNames value; each entry
				// is then wrapped in the same order.
				GeneralNames gns = GeneralNames.getInstance(
					new ASN1InputStream(point.getDistributionPoint().getName().getDERObject().getDEREncoded()).readObject()
				);
				
				for (int i = 0; i < gns.size(); i++)
				{
					names.add(new X509GeneralName(gns.get(i)));
				}
			}
			else
			{
				// Only the full-name form is handled; any other name form ends here.
				throw new ParsingException(
					"The nameRelativeToCRLIssuer is not works."
				);
			}
			
			return names;
		}
		
		return null;
	}
	
	public boolean isOnlyContainsUserCerts()
	{
		return point.getOnlyContainsUserCerts().isTrue();
	}
	
	public boolean isOnlyContainsCACerts()
	{
		return point.getOnlyContainsCACerts().isTrue();
	}
	
	public boolean[] getOnlySomeReasons()
	{
		if (point.getOnlySomeReasons() == null)
			return null;
		
		// Index 0 to 7 follow the bits of the first byte from the highest down, using the
		// X509ReasonFlags masks; index 8 takes the top bit of the second byte. For example, the
		// single byte 0x60 sets index 1 and 2 (masks 0x40 and 0x20) and leaves index 8 false.
		boolean[] reasons = new boolean[9];
		byte[] values = point.getOnlySomeReasons().getBytes();
		
		reasons[0] = ((values[0] & X509ReasonFlags.UNUSED) == X509ReasonFlags.UNUSED);
		reasons[1] = ((values[0] & X509ReasonFlags.KEY_COMPROMISE) == X509ReasonFlags.KEY_COMPROMISE);
		reasons[2] = ((values[0] & X509ReasonFlags.CA_COMPROMISE) == X509ReasonFlags.CA_COMPROMISE);
		reasons[3] = ((values[0] & X509ReasonFlags.AFFILIATION_CHANGED) == X509ReasonFlags.AFFILIATION_CHANGED);
		reasons[4] = ((values[0] & X509ReasonFlags.SUPERSEDED) == X509ReasonFlags.SUPERSEDED);
		reasons[5] = ((values[0] & X509ReasonFlags.CESSATION_OF_OPERATION) == X509ReasonFlags.CESSATION_OF_OPERATION);
		reasons[6] = ((values[0] & X509ReasonFlags.CERTIFICATE_HOLD) == X509ReasonFlags.CERTIFICATE_HOLD);
		reasons[7] = ((values[0] & X509ReasonFlags.PRIVILEGE_WITHDRAWN) == X509ReasonFlags.PRIVILEGE_WITHDRAWN);
		
		// A one-byte bit string carries no ninth flag, so that flag is reported as unset.
		if (values.length == 1)
			reasons[8] = false;
		else
			reasons[8] = ((values[1] & 0x80) == 0x80);
		
		return reasons;
	}
	
	public boolean isIndirectCRL()
	{
		return point.getIndirectCRL().isTrue();
	}
	
	public boolean isOnlyContainsAttributeCerts()
	{
		return point.getOnlyContainsAttributeCerts().isTrue();
	}
}

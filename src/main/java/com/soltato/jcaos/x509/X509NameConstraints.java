/*
 * Wraps a parsed name constraints structure, built from the structure itself or from encoded
 * bytes, and lists its permitted and excluded subtrees as GeneralSubtree objects.
 */
package com.soltato.jcaos.x509;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.x509.GeneralSubtrees;
import com.soltato.jcaos.asn1.x509.NameConstraints;

import java.util.ArrayList;

/**
 * X509 NameConstraints
 * 
 * 
 */
public class X509NameConstraints
{
	public NameConstraints asn1;
	
	public X509NameConstraints(NameConstraints asn1)
	{
		this.asn1 = asn1;
	}
	
	public X509NameConstraints(byte[] encoded)
	{
		this(NameConstraints.getInstance(new ASN1InputStream(encoded).readObject()));
	}
	
	/**
	 * Byte arrays are parsed, an existing wrapper is returned unchanged and a raw structure is
	 * wrapped; anything else, null included, raises IllegalArgumentException.
	 */
	public static X509NameConstraints getInstance(Object obj)
	{
		if (obj instanceof byte[])
			return new X509NameConstraints((byte[]) obj);
		
		if (obj instanceof X509NameConstraints)
			return (X509NameConstraints) obj;
		
		if (obj instanceof NameConstraints)
			return new X509NameConstraints((NameConstraints) obj);
		
		throw new IllegalArgumentException("unknown object.");
	}
	
	public static X509NameConstraints getInstance(byte[] value)
	{
		return new X509NameConstraints(value);
	}
	
	public byte[] getEncoded()
	{
		return asn1.getDEREncoded();
	}
	
	/**
	 * Returns null when the permitted part is absent, otherwise a new list with one GeneralSubtree
	 * per entry, in the original order.
	 */
	public ArrayList getPermittedSubtrees()
	{
		if (asn1.getPermittedSubtrees() == null)
			return null;
		
		GeneralSubtrees subtrees = asn1.getPermittedSubtrees();
		ArrayList list = new ArrayList();
		
		for (int i = 0; i < subtrees.size(); i++)
			list.add(new GeneralSubtree(subtrees.get(i)));
		
		return list;
	}
	
	/**
	 * Built the same way as the permitted list; null means the excluded part is absent.
	 */
	public ArrayList getExcludedSubtrees()
	{
		if (asn1.getExcludedSubtrees() == null)
			return null;
		
		GeneralSubtrees subtrees = asn1.getExcludedSubtrees();
		ArrayList list = new ArrayList();
		
		for (int i = 0; i < subtrees.size(); i++)
			list.add(new GeneralSubtree(subtrees.get(i)));
		
		return list;
	}
}

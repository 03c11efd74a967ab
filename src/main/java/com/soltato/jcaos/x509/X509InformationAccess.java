/*
 * Wraps an information access extension, which is a sequence of access descriptions that each pair
 * an access method OID with a GeneralName location. The four public getters scan the descriptions
 * in order for one method and pass the index of the first match to getLocation, which decodes the
 * location according to its GeneralName tag. toString calls the getters in a fixed order and
 * numbers only the entries it finds.
 */
package com.soltato.jcaos.x509;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.DERString;
import com.soltato.jcaos.asn1.oid.X509ObjectIdentifiers;
import com.soltato.jcaos.asn1.x509.GeneralName;
import com.soltato.jcaos.asn1.x509.InformationAccess;
import com.soltato.jcaos.exception.ParsingException;

public class X509InformationAccess {

	public InformationAccess accessDescriptions;
	
	public X509InformationAccess(byte[] access) {
		this(InformationAccess.getInstance(
				new ASN1InputStream(access).readObject()));
	}
	
	public X509InformationAccess(InformationAccess access) {
		this.accessDescriptions = access;
	}
	
	/**
	 * Dispatches on the runtime type; an X509InformationAccess is returned unchanged, and any
	 * other argument, null included, raises IllegalArgumentException.
	 */
	public static X509InformationAccess getInstance(Object access) {
		if (access instanceof byte[])
			return new X509InformationAccess((byte[])access);
		if (access instanceof X509InformationAccess)
			return (X509InformationAccess)access;
		if (access instanceof InformationAccess)
			return new X509InformationAccess(
					(InformationAccess)access);
		throw new IllegalArgumentException("unknown object.");
	}

	/**
	 * Only RFC822, DNS, URI, directory and registered-ID locations are decoded; other tags, such
	 * as an IP address, throw ParsingException, which propagates out of the public getters.
	 */
	private String getLocation(int index)
		throws ParsingException {
		String ret = "";
		GeneralName name = accessDescriptions.getAccessDescription(index).getAccessLocation();
		switch(name.getTag()) {
		case X509GeneralName.TYPE_RFC822_NAME:
		case X509GeneralName.TYPE_DNS_NAME:
		case X509GeneralName.TYPE_UNIFORM_RESOURCE_IDENTIFIER:
			ret = 
				DERString.getInstance(name.getName()).getString();
			break;
		case X509GeneralName.TYPE_DIRECTORY_NAME:
			ret = 
				new X500Principal(name.getName().getDERObject().getDEREncoded()).getName();
			break;
		case X509GeneralName.TYPE_REGISTERED_ID:
			ret =
				DERObjectIdentifier.getInstance(name.getName()).getId();
			break;
		default:
			throw new ParsingException("GeneralName ["
					+ name.getTag()
					+ "] is not works.");
		}
		return ret;
	}
	
	public byte[] getEncoded() {
		return this.accessDescriptions.getDEREncoded();
	}
	
	public String getCaIssuers()
		throws ParsingException {
		// Returns only the first caIssuers location; later descriptions with the same method are
		// ignored, and null means none matched.
		for(int i=0; i<this.accessDescriptions.size(); i++) 
			if (this.accessDescriptions.getAccessDescription(i).getAccessMethod().equals(X509ObjectIdentifiers.id_ad_caIssuers))
				return this.getLocation(i);
		return null;
	}
	
	public String getCaRepository()
		throws ParsingException {
		for(int i=0; i<this.accessDescriptions.size(); i++) 
			if (this.accessDescriptions.getAccessDescription(i).getAccessMethod().equals(X509ObjectIdentifiers.id_ad_caRepository))
				return this.getLocation(i);
		return null;
	}

	public String getTimeStamping()
		throws ParsingException {
		for(int i=0; i<this.accessDescriptions.size(); i++) 
			if (this.accessDescriptions.getAccessDescription(i).getAccessMethod().equals(X509ObjectIdentifiers.id_ad_timeStamping))
				return this.getLocation(i);
		return null;
	}
	
	public String getOcsp()
		throws ParsingException {
		for(int i=0; i<this.accessDescriptions.size(); i++) 
			if (this.accessDescriptions.getAccessDescription(i).getAccessMethod().equals(X509ObjectIdentifiers.id_ad_ocsp))
				return this.getLocation(i);
		return null;
	}
	
	public String toString() {
		// Entries print in the order CaIssuers, OCSP, CARepository, TimeStamping, whatever their
		// order in the extension, and idx numbers only those found: with just OCSP and
		// TimeStamping present they print as [1] and [2].
		StringBuffer buff = new StringBuffer();
		int idx=0;
		try {
			String caIssuers = this.getCaIssuers();
			if (caIssuers != null){
				buff.append("["+ (idx + 1) + "] accessDescription\n");
				buff.append(" accessMethod   = CaIssuers\n");
				buff.append(" accessLocation = " + caIssuers + "\n");
				
				idx++;
			}
			
			String ocsp = this.getOcsp();
			if (ocsp != null) {
				buff.append("["+ (idx + 1) + "] accessDescription\n");
				buff.append(" accessMethod   = OCSP\n");
				buff.append(" accessLocation = " + ocsp +  "\n");
				
				idx++;
			}
			
			String caRepository = this.getCaRepository();
			if (caRepository != null) {
				buff.append("["+ (idx + 1) + "] accessDescription\n");
				buff.append(" accessMethod   = CARepository\n");
				buff.append(" accessLocation = " + caRepository + "\n");
				
				idx++;
			}
			
			String timeStamping = this.getTimeStamping();
			if (timeStamping != null) {
				buff.append("["+ (idx + 1) + "] accessDescription\n");
				buff.append(" accessMethod   = TimeStamping\n");
				buff.append(" accessLocation = " + timeStamping + "\n");
				
			}
		}
		catch(Exception e) {
			buff.append(e.getMessage() + "\n");
		}
		return buff.toString();
	}

}

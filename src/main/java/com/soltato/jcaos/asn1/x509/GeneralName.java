/*
 * Represents one name of several kinds as a tag number plus a DER value, and maps between that
 * pair and a context-tagged ASN.1 object. The String constructor turns text into an IA5 string or,
 * for IP addresses, into raw address octets. getInstance does the reverse by dispatching on the
 * tag number and reading the inner value implicitly, except for directoryName, which it reads
 * explicitly. toASN1Object writes the same tag with the same choice of explicitness. Tags 3, 5 and
 * 8 are neither built from a string nor parsed.
 */
package com.soltato.jcaos.asn1.x509;

import java.net.InetAddress;
import java.net.UnknownHostException;

import com.soltato.jcaos.asn1.ASN1Choice;
import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1OctetString;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DERIA5String;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.DERTaggedObject;
import com.soltato.jcaos.resources.Resource;

/**
 * This is a CHOICE: tag selects which alternative name holds, and it is encoded under that
 * context tag (implicit, except explicit for directoryName).
 */
public class GeneralName extends ASN1Encodable implements ASN1Choice {
	public static final int OTHER_NAME_TAG       = 0;
	public static final int RFC822_NAME_TAG      = 1;
	public static final int DNS_NAME_TAG         = 2;
	public static final int X400_ADDRESS_TAG     = 3;
	public static final int DIRECTORY_NAME_TAG   = 4;
	public static final int EDI_PARTY_NAME_TAG   = 5;
	public static final int URI_TAG              = 6;
	public static final int IP_ADDRESS_TAG       = 7;
	public static final int REGISTERED_ID_TAG    = 8;
	
	/**
	 * Holds a tag number from the constants above, and it also picks the context tag and
	 * explicitness when encoding.
	 */
	public int tag;
	public DEREncodable name;
	
	public GeneralName(int tag, ASN1Encodable name) {
		this.tag = tag;
		this.name = name;
	}
	
	public GeneralName(int tag, String name) {
		this.tag = tag;
		switch(tag) {
		case RFC822_NAME_TAG:
		case DNS_NAME_TAG:
		case URI_TAG:
			this.name = new DERIA5String(name);
			break;
		case IP_ADDRESS_TAG:
			try {
				this.name = new DEROctetString(InetAddress.getByName(name).getAddress());
			} catch(UnknownHostException e) {
				// Input that cannot be resolved comes out as an IllegalArgumentException rather
				// than the checked UnknownHostException.
				throw new IllegalArgumentException(e.getMessage());
			}
			break;
		default:
			throw new IllegalArgumentException(Resource.getErrMsg_OnlySupported("rfc822Name, dnsName, uniformResourceIdentifier, ipAddress"));
		}
	}
	
	public GeneralName(OtherName otherName) {
		this.tag = OTHER_NAME_TAG;
		this.name = otherName;
	}
	
	public GeneralName(Name name) {
		this.tag = DIRECTORY_NAME_TAG;
		this.name = name;
	}
	
	public static GeneralName getInstance(ASN1TaggedObject obj, boolean explicit) {
		// The outer tag is stripped, and the inner object must itself be a tagged GeneralName. The
		// explicit flag does not change the result.
		return getInstance(obj.getObject());
	}
	
	public static GeneralName getInstance(Object obj) {
		ASN1TaggedObject tagObj;
		
		if(obj instanceof GeneralName)
			return (GeneralName)obj;
		else if(obj instanceof ASN1TaggedObject) {
			tagObj = (ASN1TaggedObject)obj;
			switch(tagObj.getTagNo()) {
			case OTHER_NAME_TAG:
				return new GeneralName(tagObj.getTagNo(), OtherName.getInstance(tagObj, false));
			case RFC822_NAME_TAG:
			case DNS_NAME_TAG:
			case URI_TAG:
				return new GeneralName(tagObj.getTagNo(), DERIA5String.getInstance(tagObj, false));
			case IP_ADDRESS_TAG:
				return new GeneralName(tagObj.getTagNo(), ASN1OctetString.getInstance(tagObj, false));
			case X400_ADDRESS_TAG:
				// not supported
				break;
			case DIRECTORY_NAME_TAG:
				// directoryName is read with explicit true because its Name sits inside its own
				// tag, unlike the other supported choices.
				return new GeneralName(tagObj.getTagNo(), Name.getInstance(tagObj, true));
			case EDI_PARTY_NAME_TAG:
				// not supported
				break;
			case REGISTERED_ID_TAG:
				// not supported
				break;
			}
		}

		// Reached for unsupported tag numbers as well as for objects that are neither a
		// GeneralName nor tagged.
		throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
	}
	
	public DEREncodable getName() {
		return name;
	}
	
	public int getTag() {
		return tag;
	}

	public DERObject toASN1Object() {
		// This is implicit (false) except for directoryName, matching the reads in getInstance.
		return new DERTaggedObject(tag == DIRECTORY_NAME_TAG, tag, name);
	}
}

/*
 * Wraps a GeneralName ASN.1 value that can be built from DER bytes, an existing GeneralName or an
 * X500Principal, and reads it back as a type tag, a DER encoding or a display string. getType
 * returns the context tag, and getStringName switches on that tag to pick a decoder: character
 * strings, an X500Principal, X509OtherName or an object identifier. toString puts a bracketed type
 * label in front of that string and folds any decoding failure into the returned text.
 */
package com.soltato.jcaos.x509;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.DERString;
import com.soltato.jcaos.asn1.x509.GeneralName;
import com.soltato.jcaos.asn1.x509.Name;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.util.encoders.Hex;
import com.soltato.jcaos.vid.IdentifyData;
import com.soltato.jcaos.vid.VirtualId;

public class X509GeneralName {
	
	/**
	 * Public and mutable; every accessor reads it directly, so replacing it changes what getType
	 * and the decoders see.
	 */
	public GeneralName generalName;
	
	/**
	 * These values match the context-specific tags of the GeneralName choice, which getType
	 * returns unchanged; for example, a DNS name carries tag 2.
	 */
	public static final int TYPE_OTHER_NAME = 0;
	public static final int TYPE_RFC822_NAME = 1;
	public static final int TYPE_DNS_NAME = 2;
	public static final int TYPE_X400_ADDRESS = 3;
	public static final int TYPE_DIRECTORY_NAME = 4;
	public static final int TYPE_EDI_PARTY_NAME = 5;
	public static final int TYPE_UNIFORM_RESOURCE_IDENTIFIER = 6;
	public static final int TYPE_IP_ADDRESS = 7;
	public static final int TYPE_REGISTERED_ID = 8;
	
	public X509GeneralName(GeneralName generalName) {
		this.generalName = generalName;
	}
	
	public X509GeneralName(byte[] generalName) {
		this(GeneralName.getInstance(
				new ASN1InputStream(generalName).readObject()));
	}
	
	/**
	 * Always produces a directory-name entry that wraps the principal's ASN.1 Name.
	 */
	public X509GeneralName(X500Principal generalName) {
		this.generalName = new GeneralName(
				new Name(generalName.toASN1Name()));
	}
	
	public static X509GeneralName getInstance(X500Principal generalName) {
		return new X509GeneralName(generalName);
	}
	
	/**
	 * Dispatches on the runtime type; an existing X509GeneralName is returned as the same
	 * instance, and anything else, null included, raises IllegalArgumentException.
	 */
	public static X509GeneralName getInstance(Object generalName) {
		if (generalName instanceof byte[])
			return new X509GeneralName((byte[])generalName);
		if (generalName instanceof X509GeneralName)
			return (X509GeneralName)generalName;
		if (generalName instanceof GeneralName)
			return new X509GeneralName((GeneralName)generalName);
		if (generalName instanceof X500Principal)
			return new X509GeneralName((X500Principal)generalName);
		throw new IllegalArgumentException("unknown object.");
	}
	
	public static X509GeneralName getInstance(byte[] generalName) {
		return new X509GeneralName(generalName);
	}

	public byte[] getEncoded() {
		return generalName.getDEREncoded();
	}
	
	/**
	 * Reads the name as a character string without checking getType first.
	 */
	public String getValueString() {
		return DERString.getInstance(generalName.getName()).getString();
	}
	
	public X500Principal getDirectoryName()
		throws ParsingException {
		return new X500Principal(
				generalName.getName().getDERObject().getDEREncoded());
	}
	
	/**
	 * Rejects any tag other than 0, then re-parses the inner value's DER encoding as an OtherName.
	 */
	public X509OtherName getOtherName() {
		if ( getType() != TYPE_OTHER_NAME) {
			throw new IllegalArgumentException("The generalName is not OtherName");
		}

		return new X509OtherName(generalName.getName().getDERObject().getDEREncoded());
	}
	
	public String getStringName()
		throws ParsingException {
		String ret;
		switch(this.getType()) {
		case TYPE_DNS_NAME:
		case TYPE_RFC822_NAME:
		case TYPE_UNIFORM_RESOURCE_IDENTIFIER:
			ret = DERString.getInstance(generalName.getName()).getString();
			break;
		case TYPE_DIRECTORY_NAME:
			ret = getDirectoryName().getName();
			break;
		// With identify data, the text shows the real name and, if a virtual ID decodes, its
		// algorithm and hex value; without it, the text is the type OID followed by the hex of the
		// raw value.
		case TYPE_OTHER_NAME:
			X509OtherName otherName = new X509OtherName(generalName.getName().getDERObject().getDEREncoded());

			if (otherName.getIdentifyData() != null) {
				IdentifyData data = otherName.getIdentifyData();

				ret = "identifyData : "
						+ "realName="
						+ data.getRealName();
				// Breaks out with only the real name when no virtual ID is present or when it
				// cannot be decoded.
				if (data.getVid() == null)
					break;
				VirtualId entry = VirtualId.getInstance(data.getVid());

				if (entry == null)
					break;

				ret = ret + ""
						+ entry.getAlgorithm()
						+ ")"
						+ "="
						+ new String(Hex.encode(entry.getValue()));
			}
			else {
				ret = otherName.getTypeId() + ": "
					+ new String(Hex.encode(otherName.getValue()));
			}
			break;
		case TYPE_REGISTERED_ID:
			ret = DERObjectIdentifier.getInstance(
					generalName.getName()).getId();
			break;
		// X400 addresses, EDI party names and IP addresses have no decoder and end up here.
		default:
			throw new ParsingException("The generalName("
					+ this.getType() + ") is not workds.");
		}
		return ret;

	}
	
	public int getType() {
		return generalName.getTag();
	}
	
	public GeneralName toASN1Object() {
		return generalName;
	}
	
	/**
	 * RFC822 and DNS names get no label, so their output is the bare name.
	 */
	public String toString() {
		String ret = "";
		switch(this.getType()) {
		case X509GeneralName.TYPE_OTHER_NAME :
			ret = "[OtherName]\n";
			break;
		case X509GeneralName.TYPE_RFC822_NAME :
			break;
		case X509GeneralName.TYPE_DNS_NAME :
			break;
		case X509GeneralName.TYPE_X400_ADDRESS :
			ret = "[X400Address] ";
			break;
		case X509GeneralName.TYPE_DIRECTORY_NAME :
			ret = "[DirectoryName] ";
			break;
		case X509GeneralName.TYPE_EDI_PARTY_NAME :
			ret = "[EDIPartyName] ";
			break;
		case X509GeneralName.TYPE_UNIFORM_RESOURCE_IDENTIFIER :
			ret = "[URI] ";
			break;
		case X509GeneralName.TYPE_IP_ADDRESS :
			ret = "[IPAddress] ";
			break;
		case X509GeneralName.TYPE_REGISTERED_ID :
			ret = "[RegisteredID] ";
			break;
		}
		// Catching Exception keeps toString from throwing; the failure message follows the label
		// instead, so an IP address yields the IPAddress label followed by the ParsingException
		// text.
		try {
			ret = ret + this.getStringName();
		}
		catch(Exception e) {
			ret = ret + e.getMessage() + "\n";
		}
		return ret;
	}

}

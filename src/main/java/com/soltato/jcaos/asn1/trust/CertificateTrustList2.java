/*
 * Represents a certificate trust list as a DER SEQUENCE of six required fields and up to three
 * optional ones. An optional version may come first, an optional list identifier may follow the
 * usage OIDs, and optional extensions may come last. The sequence constructor recognises optional
 * fields by the runtime type of the element at the expected position. It counts the optional
 * elements still unaccounted for, so it never looks for more than the sequence holds. toASN1Object
 * writes the fields back in the same positions and leaves out absent optional fields and a version
 * of 0.
 */
package com.soltato.jcaos.asn1.trust;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1OctetString;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERTaggedObject;
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;
import com.soltato.jcaos.asn1.x509.Time;
import com.soltato.jcaos.asn1.x509.Stoppable;
import com.soltato.jcaos.resources.Resource;

import java.math.BigInteger;

public class CertificateTrustList2 extends ASN1Encodable {
	/**
	 * Null when the version is absent; getVersion then reports 0.
	 */
	public DERInteger version; // OPT
	public OidList subjectUsage; 
	public ASN1OctetString listIdentifier; // OPT
	public DERInteger sequenceNumber;
	public Time effectiveDate;
	public Time nextUpdate;
	public AlgorithmIdentifier subjectAlgorithm;
	public EntryList trustedCertificates;
	public Stoppable extensions; // OPT
	
	public CertificateTrustList2(ASN1Sequence seq) {
		boolean flipped = Entry.flipped;
		
		// Six required fields plus at most three optional ones bound the size to 6 through 9.
		if (seq.size() < 6 || seq.size() > 9) {
			throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("CertificateTrustList"));
		}
		
		int idx = 0;
		// len is the number of optional elements present; each optional field found decrements it,
		// and it must reach zero by the end.
		int len = seq.size() - 6;
		
		if (len > 0) {
			// Version is recognised by being a DERTaggedObject or a DERInteger, listIdentifier by
			// being a DEROctetString, and extensions by being a DERSequence.
			if (seq.getObjectAt(idx) instanceof DERTaggedObject) {
				// A tagged version is unwrapped with getObject before it is read as an INTEGER, so
				// the tagged and bare forms end up in the same field.
				this.version = DERInteger.getInstance(((DERTaggedObject)seq.getObjectAt(idx++)).getObject());
				len--;
			} else if (seq.getObjectAt(idx) instanceof DERInteger) {
				this.version = DERInteger.getInstance(seq.getObjectAt(idx++));
				len--;
			}	
		}
		
		// Subject usage is required, so it is read from whatever position idx has reached.
		this.subjectUsage = OidList.getInstance(seq.getObjectAt(idx++));
		
		if (len > 0) {
			if (seq.getObjectAt(idx) instanceof DEROctetString) {
				this.listIdentifier = ASN1OctetString.getInstance(seq.getObjectAt(idx++));
				len--;
			}
		}
		
		// An optional element that matched no expected type stays counted in len, so if nothing
		// earlier throws, the parse ends in the exception below.
		this.sequenceNumber = DERInteger.getInstance(seq.getObjectAt(idx++));
		this.effectiveDate = Time.getInstance(seq.getObjectAt(idx++));
		this.nextUpdate = Time.getInstance(seq.getObjectAt(idx++));
		this.subjectAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(idx++));
		this.trustedCertificates = EntryList.getInstance(seq.getObjectAt(idx++));
		
		if (len > 0) { 
			if (seq.getObjectAt(idx) instanceof DERSequence) {
				this.extensions = Stoppable.getInstance(seq.getObjectAt(idx++));
				len--;
			}
		}
		
		// Seven elements give len 1. If that element is not a tagged or INTEGER version, an octet
		// string identifier or a trailing SEQUENCE, len stays 1 and this throws.
		if (len != 0) {
			throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("CertificateTrustList"));
		}
		
		if (flipped) {
			ASN1Encodable.toggled ^= true;
		}
	}
	
	/**
	 * Leaves version, listIdentifier and extensions null, so the encoding has only the six
	 * required elements; sequenceNumber is wrapped as a DERInteger.
	 */
	public CertificateTrustList2(OidList subjectUsage, BigInteger sequenceNumber, Time effectiveDate, Time nextUpdate, AlgorithmIdentifier subjectAlgId, EntryList trustedCertificates) {
		this.subjectUsage = subjectUsage;
		this.sequenceNumber = new DERInteger(sequenceNumber);
		this.effectiveDate = effectiveDate;
		this.nextUpdate = nextUpdate;
		this.subjectAlgorithm = subjectAlgId;
		this.trustedCertificates = trustedCertificates;
	}
	
	public static CertificateTrustList2 getInstance(Object obj) {
		if (obj instanceof CertificateTrustList2) {
			return (CertificateTrustList2)obj;
		} else if (obj instanceof ASN1Sequence) {
			return new CertificateTrustList2((ASN1Sequence)obj);
		}
		
		throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
	}
	
	/**
	 * Returns a new INTEGER 0 when no version was parsed or set, without storing it in the field.
	 */
	public DERInteger getVersion() {
		if (this.version == null) {
			return new DERInteger(0);
		}
		return this.version;
	}
	
	public OidList getSubjectUsage() {
		return this.subjectUsage;
	}
	
	public ASN1OctetString getListIdentifier() {
		return this.listIdentifier;
	}
	
	public DERInteger getSequenceNumber() {
		return this.sequenceNumber;
	}
	
	public Time getEffectiveDate() {
		return this.effectiveDate;
	}
	
	public Time getNextUpdate() {
		return this.nextUpdate;
	}
	
	public AlgorithmIdentifier getSubjectAlgorithm() {
		return this.subjectAlgorithm;
	}
	
	public EntryList getTrustedCertificates() {
		return this.trustedCertificates;
	}
	
	public Stoppable getExtensions() {
		return this.extensions;
	}

	@Override
	public DERObject toASN1Object() {
		boolean flipped = Entry.flipped;
		
		DEREncodableVector v = new ASN1EncodableVector();
		
		if (this.version != null) {
			// A version of 0 is treated as the default and left out of the encoding, so it decodes
			// back as null and getVersion still reports 0.
			if (this.version.getValue().intValue() != 0) {
				v.add(this.version);
			}
		}
		
		v.add(this.subjectUsage);
		
		if (this.listIdentifier != null) {
			v.add(this.listIdentifier);
		}
		
		v.add(this.sequenceNumber);
		v.add(this.effectiveDate);
		v.add(this.nextUpdate);
		v.add(this.subjectAlgorithm);
		v.add(this.trustedCertificates);
		
		if (this.extensions != null) {
			v.add(this.extensions);
		}
		
		DERSequence s = new DERSequence(v);
		
		if (ASN1Encodable.toggled) {
			Entry.flipped = !flipped;
		}
		
		return s;
	}
}

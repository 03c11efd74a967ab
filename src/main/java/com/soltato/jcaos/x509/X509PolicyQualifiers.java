/*
 * Reads a sequence of policy qualifiers, each a PolicyQualifierInfo that pairs a qualifier ID with
 * a qualifier value. Each getter walks the sequence from the start and stops at the first
 * qualifier of the kind it wants, either a CPS pointer string or a user notice whose notice
 * reference or explicit text it extracts. toString combines those results into an indented unotice
 * block after the CPS URI.
 */
package com.soltato.jcaos.x509;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERString;
import com.soltato.jcaos.asn1.oid.X509ObjectIdentifiers;
import com.soltato.jcaos.asn1.x509.PolicyQualifierInfo;
import com.soltato.jcaos.asn1.x509.UserNotice;

public class X509PolicyQualifiers {
	
	public ASN1Sequence sequence;
	public X509PolicyQualifiers(ASN1Sequence sequence) {
		this.sequence = sequence;
	}
	
	public X509PolicyQualifiers(byte[] sequence) {
		this(ASN1Sequence.getInstance(
				new ASN1InputStream(sequence).readObject()));
	}
	
	/**
	 * Among ASN.1 objects only DERSequence is accepted, so any other ASN1Sequence subclass falls
	 * through to IllegalArgumentException, along with null and unknown types.
	 */
	public static X509PolicyQualifiers getInstance(Object sequence) {
		if (sequence instanceof byte[])
			return new X509PolicyQualifiers((byte[])sequence);
		if (sequence instanceof X509PolicyQualifiers)
			return (X509PolicyQualifiers)sequence;
		if (sequence instanceof DERSequence)
			return new X509PolicyQualifiers(
					(DERSequence)sequence);
		
		throw new IllegalArgumentException("unknown object.");
	}
	
	public static X509PolicyQualifiers getInstance(byte[] sequence) {
		return new X509PolicyQualifiers(sequence);
	}

	public byte[] getEncoded() {
		return sequence.getDEREncoded();
	}
	
	public ASN1Sequence getSequence() {
		return sequence;
	}
	
	/**
	 * Only the first user-notice qualifier is examined; if it has no notice reference, the result
	 * is null even when a later user notice carries one.
	 */
	public String getNoticeOrganization() {
		for(int i=0; i<sequence.size(); i++) {
			PolicyQualifierInfo info =
				PolicyQualifierInfo.getInstance(
						sequence.getObjectAt(i));
			if (info.getPolicyQualifierId().equals(
					X509ObjectIdentifiers.id_qt_unotice)) {
				UserNotice userNotice =
					UserNotice.getInstance(
						info.getQualifier());
				if (userNotice.getNoticeRef() != null) 
					return userNotice.getNoticeRef().getOrganization().getString();
				else
					return null;
			}
		}
		return null;
	}
	
	public int[] getNoticeNumbers() {
		for(int i=0; i<sequence.size(); i++) {
			PolicyQualifierInfo info =
				PolicyQualifierInfo.getInstance(
						sequence.getObjectAt(i));
			if (info.getPolicyQualifierId().equals(
					X509ObjectIdentifiers.id_qt_unotice)) {
				UserNotice userNotice =
					UserNotice.getInstance(
						info.getQualifier());
				if (userNotice.getNoticeRef() != null) {
					// Copies each notice number into an int; for example, numbers 1 and 3 give {1,
					// 3}, and a reference with no numbers gives an empty array rather than null.
					int[] value = new int[userNotice.getNoticeRef().getNoticeNumberCount()];
					for(int j=0; j<value.length; j++) 
						value[j] = userNotice.getNoticeRef().getNoticeNumber(j).intValue();
					return value;
				}
				else
					return null;
			}
		}
		return null;
	}
	
	public String getCPSuri() {
		for(int i=0; i<sequence.size(); i++) {
			PolicyQualifierInfo info =
				PolicyQualifierInfo.getInstance(
						sequence.getObjectAt(i));
			if (info.getPolicyQualifierId().equals(
					X509ObjectIdentifiers.id_qt_cps)) {
				// Reads the CPS qualifier as a character string without checking its ASN.1 type.
				return DERString.getInstance(
						info.getQualifier()).getString();
			}
		}
		return null;
	}
	
	public String getUserNotice_ExplicitText() {
		for(int i=0; i<sequence.size(); i++) {
			PolicyQualifierInfo info =
				PolicyQualifierInfo.getInstance(
						sequence.getObjectAt(i));
			if (info.getPolicyQualifierId().equals(
					X509ObjectIdentifiers.id_qt_unotice)) {
				UserNotice userNotice =
					UserNotice.getInstance(
						info.getQualifier());
				if (userNotice.getExplicitText() != null) 
					return userNotice.getExplicitText().getString();
				else 
					return null;
			}
		}
		return null;
	}
	
	public String toString() {
		StringBuffer buff = new StringBuffer();
		// Records whether the unotice heading has been written, so that only the first user-notice
		// part present prints it.
		boolean isNotice = false;
		
		String purl = this.getCPSuri();
		if (purl != null)
			buff.append("" + purl + "\n");
	
		String organization = this.getNoticeOrganization();
		if (organization != null) {
			buff.append("unotice\n");
			buff.append(" noticeRef\n");
			buff.append("  organization = " + organization + "\n");
			isNotice = true;
		}
		
		int[] numbers = this.getNoticeNumbers();
		if (numbers != null){
			if (!isNotice) 
				buff.append("unotice\n");
			buff.append(" noticeRef\n");
			buff.append("  noticeNumbers = ");
			// Joins the numbers with a comma and a space, so {1, 3} prints as "1, 3".
			for(int i=0; i<numbers.length; i++)
				buff.append((i != 0? ", " : "") + numbers[i]);
			if (!isNotice)
				isNotice = true;
		}
		
		String explicitText = this.getUserNotice_ExplicitText();
		if (explicitText != null) {
			if (!isNotice)
				buff.append("unotice\n");
			buff.append(" explicitText = " + explicitText + "\n");
		}
		
		return buff.toString();
	}
}

/*
 * Reads a NoticeReference from the sequence it wraps, decoding an element each time a getter runs.
 * Nothing is checked at construction, so a malformed sequence fails only when a getter reads it.
 */
package com.soltato.jcaos.asn1.x509;

import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERString;

/** NoticeReference ::= SEQUENCE { organization DisplayText, noticeNumbers SEQUENCE OF INTEGER }. */
public class NoticeReference implements DEREncodable {
    private final ASN1Sequence seq;

    public NoticeReference(ASN1Sequence seq) {
        this.seq = seq;
    }

    public DERString getOrganization() {
        return DERString.getInstance(seq.getObjectAt(0));
    }

    public int getNoticeNumberCount() {
        return ASN1Sequence.getInstance(seq.getObjectAt(1)).size();
    }

    public DERInteger getNoticeNumber(int index) {
        // index counts from 0 within the inner noticeNumbers sequence, not within the outer one.
        return DERInteger.getInstance(ASN1Sequence.getInstance(seq.getObjectAt(1)).getObjectAt(index));
    }

    public DERObject getDERObject() {
        // The sequence it was built from is returned as its DER form.
        return seq;
    }
}

/*
 * Holds a CMC extended failure info, an object identifier paired with a value of any type. It is
 * built from its two parts or parsed from a two-element sequence, and toASN1Object writes it back
 * as a SEQUENCE of the identifier and then the value. fromObject returns an existing instance as
 * it is and parses any sequence.
 */
package com.soltato.jcaos.asn1.cmc;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.resources.Resource;

/**
 * ExtendedFailInfo: pairs an OID with a value of any type.
 */
public class ExtendedFailInfo
    extends ASN1Encodable {
    public DERObjectIdentifier infoType;
    public DEREncodable infoValue;

    public ExtendedFailInfo(DERObjectIdentifier infoType, DEREncodable infoValue) {
        this.infoType = infoType;
        this.infoValue = infoValue;
    }

    public ExtendedFailInfo(String infoType, DEREncodable infoValue) {
        this(new DERObjectIdentifier(infoType), infoValue);
    }

    public ExtendedFailInfo(ASN1Sequence sequence) {
        // Only a sequence of exactly two elements is accepted; any other size throws.
        if (sequence.size() != 2) {
            throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("PendInfo"));
        }

        this.infoType = DERObjectIdentifier.getInstance(sequence.getObjectAt(0));
        // The value is kept as parsed, with no check of its type.
        this.infoValue = sequence.getObjectAt(1);
    }

    public static ExtendedFailInfo fromObject(Object obj) {
        if (obj instanceof ExtendedFailInfo) {
            return (ExtendedFailInfo) obj;
        }
        // A null input is not an ASN1Sequence, so it throws here too.
        if(!(obj instanceof ASN1Sequence))
            throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));

        return new ExtendedFailInfo((ASN1Sequence) obj);
    }

    public DERObjectIdentifier getInfoType() {
        return this.infoType;
    }

    public DEREncodable getInfoValue() {
        return this.infoValue;
    }

    public DERObject toASN1Object() {
        DEREncodableVector v = new ASN1EncodableVector();

        // The identifier goes first and the value second, the same order the sequence constructor
        // reads them back.
        v.add(this.infoType);
        v.add(this.infoValue);

        return new DERSequence(v);
    }
}

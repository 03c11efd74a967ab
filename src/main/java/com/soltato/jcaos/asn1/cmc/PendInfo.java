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
 * Pairs an OID with a value of any type.
 */
public class PendInfo
    extends ASN1Encodable {
    public DERObjectIdentifier infoType;
    public DEREncodable infoValue;

    /**
     * Neither argument is checked here. A null is carried into toASN1Object unchanged.
     */
    public PendInfo(DERObjectIdentifier infoType, DEREncodable infoValue) {
        this.infoType = infoType;
        this.infoValue = infoValue;
    }

    public PendInfo(String infoType, DEREncodable infoValue) {
        this(new DERObjectIdentifier(infoType), infoValue);
    }

    public PendInfo(ASN1Sequence sequence) {
        // Exactly two elements are accepted; any other size throws.
        if (sequence.size() != 2) {
            throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("PendInfo"));
        }

        this.infoType = DERObjectIdentifier.getInstance(sequence.getObjectAt(0));
        // infoValue is stored as read and is not decoded. How it is interpreted depends on
        // infoType.
        this.infoValue = sequence.getObjectAt(1);
    }

    public static PendInfo fromObject(Object obj) {
        if (obj instanceof PendInfo) {
            return (PendInfo) obj;
        }
        if(!(obj instanceof ASN1Sequence))
            throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));

        return new PendInfo((ASN1Sequence) obj);
    }

    public DERObjectIdentifier getInfoType() {
        return this.infoType;
    }

    public DEREncodable getInfoValue() {
        return this.infoValue;
    }

    /**
     * Unlike the other types in this package, both fields are written without a null check.
     */
    public DERObject toASN1Object() {
        DEREncodableVector v = new ASN1EncodableVector();

        v.add(this.infoType);
        v.add(this.infoValue);

        return new DERSequence(v);
    }
}

/*
 * Keeps an ordered list of body part identifiers and encodes it as a DER SEQUENCE of INTEGERs.
 * Parsing goes element by element through BodyPartId.fromObject, so a single non-INTEGER element
 * makes the whole parse throw.
 */
package com.soltato.jcaos.asn1.cmc;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.resources.Resource;

public class BodyPartIdList
    extends ASN1Encodable {
    public ASN1EncodableVector items;

    public BodyPartIdList() {
        this.items = new ASN1EncodableVector();
    }

    /**
     * Calls the no-argument constructor first so that items exists before the loop adds to it; an
     * empty sequence yields an empty list.
     */
    public BodyPartIdList(ASN1Sequence seq) {
        this();

        int i = 0;
        while (i < seq.size()) {
            this.items.add(BodyPartId.fromObject(seq.getObjectAt(i)));
            i++;
        }
    }

    public static BodyPartIdList fromObject(Object obj) {
        if (obj instanceof BodyPartIdList) {
            return (BodyPartIdList) obj;
        }

        if (obj instanceof ASN1Sequence) {
            return new BodyPartIdList((ASN1Sequence) obj);
        }

        throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
    }

    public int size() {
        return this.items.size();
    }

    /**
     * Casts the stored element, so the index must lie within 0 to size() - 1.
     */
    public BodyPartId get(int i) {
        return (BodyPartId) this.items.get(i);
    }

    public void add(BodyPartId item) {
        this.items.add(item);
    }

    public DERObject toASN1Object() {
        return new DERSequence(this.items);
    }
}

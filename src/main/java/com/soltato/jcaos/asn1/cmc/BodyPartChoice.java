/*
 * Holds one of two alternatives, a single body part identifier or a list of them, and maps between
 * them and their ASN.1 forms by runtime type. fromObject picks the alternative from the decoded
 * object's class, and toASN1Object picks the encoding by testing which alternative the value field
 * holds.
 */
package com.soltato.jcaos.asn1.cmc;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.ASN1Choice;
import com.soltato.jcaos.resources.Resource;

public class BodyPartChoice
    extends ASN1Encodable
    implements ASN1Choice {
    public final static int CHOICE_BODY_PART_ID = 0;
    public final static int CHOICE_BODY_PART_LIST = 1;

    public DEREncodable value;

    public BodyPartChoice(BodyPartId bodyId) {
        this.value = bodyId;
    }

    public BodyPartChoice(BodyPartIdList bodyList) {
        this.value = bodyList;
    }

    /**
     * An existing instance is returned as is, a DERInteger becomes a BodyPartId and a DERSequence
     * becomes a BodyPartIdList; anything else throws IllegalArgumentException.
     */
    public static BodyPartChoice fromObject(Object obj) {
        if (obj instanceof BodyPartChoice) {
            return (BodyPartChoice) obj;
        }

        if (obj instanceof DERInteger) {
            return new BodyPartChoice((BodyPartId) BodyPartId.fromObject(obj));
        }

        if (obj instanceof DERSequence) {
            return new BodyPartChoice(BodyPartIdList.fromObject(obj));
        }

        throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
    }

    public DEREncodable getValue() {
        return this.value;
    }

    public DERObject toASN1Object() {
        if (this.value instanceof BodyPartId) {
            return (BodyPartId) this.value;
        }
        return ((BodyPartIdList) this.value).toASN1Object();
    }
}

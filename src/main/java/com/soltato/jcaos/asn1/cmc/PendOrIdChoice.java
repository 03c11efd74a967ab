package com.soltato.jcaos.asn1.cmc;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.ASN1Choice;
import com.soltato.jcaos.resources.Resource;

/**
 * A CHOICE of an INTEGER pend token, a PendInfo or an ExtendedFailInfo.
 */
public class PendOrIdChoice
    extends ASN1Encodable
    implements ASN1Choice {
    public DEREncodable value;

    public PendOrIdChoice(int pendToken) {
        this.value = new DERInteger(pendToken);
    }

    public PendOrIdChoice(DERInteger pendToken) {
        this.value = pendToken;
    }

    public PendOrIdChoice(ExtendedFailInfo extendedFailInfo) {
        this.value = extendedFailInfo;
    }

    public PendOrIdChoice(PendInfo pendInfo) {
        this.value = pendInfo;
    }

    public static PendOrIdChoice fromObject(Object obj) {
        if (obj instanceof PendOrIdChoice) {
            return (PendOrIdChoice) obj;
        }

        if (obj instanceof DERInteger) {
            return new PendOrIdChoice((DERInteger) obj);
        }

        // PendInfo is tried first, so a sequence that both types accept is read as PendInfo. Any
        // exception from that attempt falls back to ExtendedFailInfo, whose own errors propagate to the
        // caller.
        if (obj instanceof DERSequence) {
            try {
                return new PendOrIdChoice(PendInfo.getInstance(obj));
            } catch (Exception e) {
                return new PendOrIdChoice(ExtendedFailInfo.fromObject(obj));
            }
        }

        throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
    }

    public DEREncodable getValue() {
        return this.value;
    }

    /**
     * Any value that is neither a DERInteger nor a PendInfo is cast to ExtendedFailInfo. A value of
     * another type therefore throws ClassCastException.
     */
    public DERObject toASN1Object() {
        if (this.value instanceof DERInteger) {
            return (DERInteger) this.value;
        }

        if (this.value instanceof PendInfo) {
            return ((PendInfo) this.value).toASN1Object();
        }

        return ((ExtendedFailInfo) this.value).toASN1Object();
    }
}

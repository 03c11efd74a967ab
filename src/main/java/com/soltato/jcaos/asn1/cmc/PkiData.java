/*
 * Groups four lists of message elements (control, request, CMS content and other messages) and
 * converts them to and from a DER SEQUENCE of exactly four inner SEQUENCEs. Both constructors
 * leave every field a non-null vector, so toASN1Object can always wrap each one as an inner
 * sequence, empty or not. The getters hand out the stored vectors themselves, so adding to them
 * changes what a later encoding emits.
 */
package com.soltato.jcaos.asn1.cmc;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.resources.Resource;

/**
 * PKIData: a SEQUENCE of four SEQUENCEs holding the control,
 * request, CMS content and other message elements.
 */
public class PkiData
    extends ASN1Encodable {
    public ASN1EncodableVector controlSequence;
    public ASN1EncodableVector reqSequence;
    public ASN1EncodableVector cmsSequence;
    public ASN1EncodableVector otherMsgSequence;

    /**
     * Non-null vectors are stored as passed, not copied, so the caller and this object share them;
     * null stands for an empty list.
     */
    public PkiData(ASN1EncodableVector controlSequence, ASN1EncodableVector reqSequence, ASN1EncodableVector cmsSequence, ASN1EncodableVector otherMsgSequence) {

        if (controlSequence == null) {
            this.controlSequence = new ASN1EncodableVector();
        } else
            this.controlSequence = controlSequence;

        if (reqSequence == null) {
            this.reqSequence = new ASN1EncodableVector();
        } else
            this.reqSequence = reqSequence;

        if (cmsSequence == null) {
            this.cmsSequence = new ASN1EncodableVector();
        } else
            this.cmsSequence = cmsSequence;

        if (otherMsgSequence == null) {
            this.otherMsgSequence = new ASN1EncodableVector();
        } else
            this.otherMsgSequence = otherMsgSequence;
    }

    public PkiData(ASN1Sequence sequence) {
        int size = sequence.size();
        // Only exactly four elements are accepted, since each position maps to one fixed list;
        // three or five elements throw IllegalArgumentException.
        if (size == 4) {
            this.controlSequence = new ASN1EncodableVector();
            this.reqSequence = new ASN1EncodableVector();
            this.cmsSequence = new ASN1EncodableVector();
            this.otherMsgSequence = new ASN1EncodableVector();

            ASN1Sequence s = null;
            int i = 0;
            while (i < size) {
                // Each outer element is converted to a sequence by ASN1Sequence.getInstance, and
                // its contents, not the inner sequence itself, are copied into the vector chosen
                // by position i.
                s = ASN1Sequence.getInstance(sequence.getObjectAt(i));

                int j = 0;
                while (j < s.size()) {
                    // The outer index picks the target list: 0 control, 1 request, 2 CMS, 3 other
                    // messages. An inner sequence with no elements leaves its list empty.
                    switch (i) {
                        case 0:
                            this.controlSequence.add(s.getObjectAt(j));
                            break;
                        case 1:
                            this.reqSequence.add(s.getObjectAt(j));
                            break;
                        case 2:
                            this.cmsSequence.add(s.getObjectAt(j));
                            break;
                        case 3:
                            this.otherMsgSequence.add(s.getObjectAt(j));
                    }

                    j++;
                }

                i++;
            }
        } else
            throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("PKIData"));
    }

    /**
     * Unwraps a tagged object to its sequence, explicitly or implicitly as isExplicit says, and
     * parses it through fromObject.
     */
    public static PkiData fromTagged(ASN1TaggedObject tagged, boolean isExplicit) {
        return fromObject(ASN1Sequence.getInstance(tagged, isExplicit));
    }

    public static PkiData fromObject(Object obj) {
        if (obj instanceof PkiData) {
            return (PkiData) obj;
        }
        if(!(obj instanceof ASN1Sequence))
            throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));

        return new PkiData((ASN1Sequence) obj);
    }

    public ASN1EncodableVector getControlSequence() {
        return this.controlSequence;
    }

    public ASN1EncodableVector getReqSequence() {
        return this.reqSequence;
    }

    public ASN1EncodableVector getCmsSequence() {
        return this.cmsSequence;
    }

    public ASN1EncodableVector getOtherMsgSequence() {
        return this.otherMsgSequence;
    }

    /**
     * The order of the four adds matches the parse order, so an encoding read back by the sequence
     * constructor fills the same lists.
     */
    public DERObject toASN1Object() {
        DEREncodableVector v = new ASN1EncodableVector();

        v.add(new DERSequence(this.controlSequence));
        v.add(new DERSequence(this.reqSequence));
        v.add(new DERSequence(this.cmsSequence));
        v.add(new DERSequence(this.otherMsgSequence));

        return new DERSequence(v);
    }
}

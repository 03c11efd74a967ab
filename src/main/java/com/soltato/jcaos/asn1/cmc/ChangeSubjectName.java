/*
 * Pairs an optional subject name with optional subject alternative names and converts both to and
 * from a DER SEQUENCE of at most two elements. The sequence constructor fills the fields by
 * position and type, and toASN1Object writes back only the non-null fields, in the same order.
 */
package com.soltato.jcaos.asn1.cmc;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.x509.Name;
import com.soltato.jcaos.asn1.x509.SubjectAltNames;
import com.soltato.jcaos.resources.Resource;

public class ChangeSubjectName
    extends ASN1Encodable {
    public Name subject;
    public SubjectAltNames extensions;

    public ChangeSubjectName(Name subject, SubjectAltNames extensions) {
        this.subject = subject;
        this.extensions = extensions;
    }

    /**
     * Both fields stay null for an empty sequence or for elements that are not DERSequence; a
     * single DERSequence element always becomes the subject, never the extensions.
     */
    public ChangeSubjectName(ASN1Sequence sequence) {
        int size = sequence.size();

        if (size > 2) {
            throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("ChangeSubjectName"));
        }

        int index = 0;
        if ((size > 0)
            && (sequence.getObjectAt(0) instanceof DERSequence)) {
            this.subject = Name.fromObject(sequence.getObjectAt(0));
            // Taking the subject moves the lookup to position 1 and lowers the remaining count, so
            // with two DERSequence elements the second becomes the extensions.
            --size;
            ++index;
        }

        if ((size > 0)
            && (sequence.getObjectAt(index) instanceof DERSequence)) {
            this.extensions = SubjectAltNames.fromObject(sequence.getObjectAt(index));
        }
    }

    /**
     * Unwraps the tagged content as a sequence, explicitly or implicitly as isExplicit says, then
     * parses it through fromObject.
     */
    public static ChangeSubjectName fromTagged(ASN1TaggedObject tagged, boolean isExplicit) {
        return fromObject(ASN1Sequence.getInstance(tagged, isExplicit));
    }

    public static ChangeSubjectName fromObject(Object obj) {
        if (obj instanceof ChangeSubjectName) {
            return (ChangeSubjectName) obj;
        }

        if (obj instanceof ASN1Sequence) {
            return new ChangeSubjectName((ASN1Sequence) obj);
        }

        throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
    }

    public Name getSubject() {
        return this.subject;
    }

    public SubjectAltNames getExtensions() {
        return this.extensions;
    }

    public DERObject toASN1Object() {
        DEREncodableVector v = new ASN1EncodableVector();

        if (this.subject != null) {
            v.add(this.subject);
        }

        if (this.extensions != null) {
            v.add(this.extensions);
        }

        return new DERSequence(v);
    }
}

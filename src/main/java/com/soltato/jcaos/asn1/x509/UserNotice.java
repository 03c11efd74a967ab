/*
 * Parses a UserNotice by element type rather than by position, because both fields are optional,
 * and writes back only the fields that are present.
 */
package com.soltato.jcaos.asn1.x509;

import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERString;
import com.soltato.jcaos.resources.Resource;

/** UserNotice ::= SEQUENCE { noticeRef NoticeReference OPTIONAL, explicitText DisplayText OPTIONAL }. */
public class UserNotice implements DEREncodable {
    private final NoticeReference noticeRef;
    private final DERString explicitText;

    public UserNotice(ASN1Sequence seq) {
        NoticeReference ref = null;
        DERString text = null;
        // An inner SEQUENCE becomes the notice reference and any other element the display text.
        // If the same kind appears twice, the later one wins, and an element that is not a string
        // makes DERString.getInstance throw.
        for (int i = 0; i < seq.size(); i++) {
            DERObject o = seq.getObjectAt(i).getDERObject();
            if (o instanceof ASN1Sequence)
                ref = new NoticeReference((ASN1Sequence) o);
            else
                text = DERString.getInstance(o);
        }
        this.noticeRef = ref;
        this.explicitText = text;
    }

    public static UserNotice getInstance(Object obj) {
        if (obj instanceof UserNotice)
            return (UserNotice) obj;
        // Only a UserNotice or a raw sequence is accepted, and null throws as well.
        if (obj instanceof ASN1Sequence)
            return new UserNotice((ASN1Sequence) obj);
        throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
    }

    public NoticeReference getNoticeRef() {
        return noticeRef;
    }

    public DERString getExplicitText() {
        return explicitText;
    }

    public DERObject getDERObject() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        // Absent fields are left out, so a notice with neither field encodes as an empty SEQUENCE.
        if (noticeRef != null)
            v.add(noticeRef);
        if (explicitText != null)
            v.add((DEREncodable) explicitText);
        return new DERSequence(v);
    }
}

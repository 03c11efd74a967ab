/*
 * Represents a CRL request made of a required issuer name followed by an optional CRL name, time
 * and reason flags, and converts it to and from a DER SEQUENCE. Parsing tells the optional parts
 * apart by their runtime type in a fixed order, and encoding writes the non-null fields in that
 * same order.
 */
package com.soltato.jcaos.asn1.cmc;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DERBitString;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERGeneralizedTime;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.x509.CrlReasonFlags;
import com.soltato.jcaos.asn1.x509.GeneralName;
import com.soltato.jcaos.asn1.x509.Name;
import com.soltato.jcaos.resources.Resource;

import java.text.ParseException;
import java.util.Date;

public class GetCrl
    extends ASN1Encodable {
    public Name issuer;
    public GeneralName crlName;
    public DERGeneralizedTime time;
    public DERBitString reasons;

    public GetCrl(Name issuer, GeneralName crlName, DERGeneralizedTime time, CrlReasonFlags reasons) {
        this.issuer = issuer;
        this.crlName = crlName;
        this.time = time;
        this.reasons = reasons;
    }

    /**
     * A null Date leaves time null, so the time is left out of the encoding.
     */
    public GetCrl(Name issuer, GeneralName crlName, Date time, CrlReasonFlags reasons) {
        this(issuer, crlName, (time != null) ? new DERGeneralizedTime(time) : null, reasons);
    }

    public GetCrl(ASN1Sequence sequence) {
        // size counts the elements after the issuer, and index points at the next unread one; a
        // sequence of one to four elements passes, while an empty one gives -1 and throws.
        int size = sequence.size() - 1;
        int index = 1;

        if ((size > 3) || (size < 0)) {
            throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("GetCRL"));
        }

        this.issuer = Name.fromObject(sequence.getObjectAt(0));

        // Element 1 is taken as the CRL name only when it is neither a time nor a bit string. For
        // example, issuer, time, reasons skips this step, reads the time at index 1, moves index
        // to 2 and reads the reasons there.
        if ((size > 0)
            && !(sequence.getObjectAt(1) instanceof DERGeneralizedTime)
            && !(sequence.getObjectAt(1) instanceof DERBitString)) {
            index++;
            this.crlName = GeneralName.getInstance(sequence.getObjectAt(1));
            size--;
        }

        if ((size > 0)
            && (sequence.getObjectAt(index) instanceof DERGeneralizedTime)) {
            this.time = DERGeneralizedTime.getInstance(sequence.getObjectAt(index++));
            size--;
        }

        if ((size > 0)
            && (sequence.getObjectAt(index) instanceof DERBitString))
            this.reasons = DERBitString.fromObject(sequence.getObjectAt(index));
    }

    public static GetCrl fromObject(Object obj) {
        if (obj instanceof GetCrl) {
            return (GetCrl) obj;
        }

        if(!(obj instanceof ASN1Sequence))
            throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));

        return new GetCrl((ASN1Sequence) obj);
    }

    public Name getIssuer() {
        return this.issuer;
    }

    public GeneralName getCrlName() {
        return this.crlName;
    }

    /**
     * Requires time to be set, because an absent time leaves the field null and it is dereferenced
     * here.
     */
    public Date getTime() throws ParseException {
        return this.time.getDate();
    }

    public DERBitString getReasons() {
        return this.reasons;
    }

    public DERObject toASN1Object() {
        DEREncodableVector v = new ASN1EncodableVector();

        v.add(this.issuer);

        if (this.crlName != null) {
            v.add(this.crlName);
        }
        if (this.time != null) {
            v.add(this.time);
        }
        if (this.reasons != null) {
            v.add(this.reasons);
        }

        return new DERSequence(v);
    }
}

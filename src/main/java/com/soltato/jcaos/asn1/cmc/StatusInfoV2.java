/*
 * Holds a CMC status value with a list of related items, an optional UTF-8 status text and an
 * optional fail or pending detail, and converts them to and from a DER SEQUENCE. Parsing reads the
 * two required parts by position and the optional ones by type and remaining count, and encoding
 * writes the non-null optional parts in the same order. The fail detail goes through
 * PendOrIdChoice, which accepts an INTEGER or a sequence.
 */
package com.soltato.jcaos.asn1.cmc;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERUTF8String;
import com.soltato.jcaos.resources.Resource;

public class StatusInfoV2
    extends ASN1Encodable {
    public DERInteger status;
    public ASN1EncodableVector statusList;
    public DERUTF8String statusString;
    public PendOrIdChoice failInfo;

    /**
     * A null string becomes a null statusString, which the encoding leaves out.
     */
    public StatusInfoV2(int status, ASN1EncodableVector statusList, String statusString, PendOrIdChoice failInfo) {
        this(new DERInteger(status), statusList, (statusString != null) ? new DERUTF8String(statusString) : null, failInfo);
    }

    public StatusInfoV2(DERInteger status, ASN1EncodableVector statusList, DERUTF8String statusString, PendOrIdChoice failInfo) {
        this.status = status;
        this.statusList = statusList;
        this.statusString = statusString;
        this.failInfo = failInfo;
    }

    public StatusInfoV2(ASN1Sequence sequence) {
        int listCnt, index = 2;

        // listCnt counts the optional elements after the first two, so only two to four elements
        // pass; index points at the next unread position.
        listCnt = sequence.size() - 2;

        if ((listCnt > 2) || (listCnt < 0)) {
            throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("CMCStatusInfoV2"));
        }

        this.status = DERInteger.getInstance(sequence.getObjectAt(0));

        this.statusList = new ASN1EncodableVector();

        DEREncodable obj = sequence.getObjectAt(1);
        // The second element must be a sequence, and its members are copied one by one into a
        // fresh vector.
        ASN1Sequence statusSeq = ASN1Sequence.getInstance(obj);

        int i = 0;
        while (i < statusSeq.size()) {
            this.statusList.add(statusSeq.getObjectAt(i));
            i++;
        }

        // Example: status, list, text, fail gives listCnt 2, so the text is read, index moves to
        // 3, listCnt drops to 1 and the fail detail is read from position 3. With status, list,
        // fail, position 2 is not UTF-8, so the fail detail is read there.
        if ((listCnt > 0)
            && ((obj = sequence.getObjectAt(2)) instanceof DERUTF8String)) {
            this.statusString = DERUTF8String.getInstance(obj);
            index++;
            listCnt--;
        }

        if (listCnt > 0) {
            obj = sequence.getObjectAt(index);
            this.failInfo = PendOrIdChoice.fromObject(obj);
        }
    }

    public static StatusInfoV2 fromObject(Object obj) {
        if (obj instanceof StatusInfoV2) {
            return (StatusInfoV2) obj;
        }
        if(!(obj instanceof ASN1Sequence))
            throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));

        return new StatusInfoV2((ASN1Sequence) obj);
    }

    public DERInteger getStatus() {
        return this.status;
    }

    public ASN1EncodableVector getStatusList() {
        return this.statusList;
    }

    public DERUTF8String getStatusString() {
        return this.statusString;
    }

    public PendOrIdChoice getFailInfo() {
        return this.failInfo;
    }

    public DERObject toASN1Object() {
        DEREncodableVector v = new ASN1EncodableVector();

        v.add(this.status);
        v.add(new DERSequence(this.statusList));

        if (this.statusString != null) {
            v.add(this.statusString);
        }

        if (this.failInfo != null) {
            v.add(this.failInfo);
        }

        return new DERSequence(v);
    }

}

/*
 * Wraps a CMS Attribute ASN.1 object held in asn1Attr, which every accessor reads. The object can
 * be built from the ASN.1 object itself, from a DERSequence, from DER bytes parsed with
 * ASN1InputStream, or from an OID string plus one encoded value. getInstance picks the constructor
 * by the argument's runtime type and returns an existing wrapper unchanged.
 */
package com.soltato.jcaos.cms;

import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.resources.Resource;

/**
 * CMS 형식의 Attribute 구조를 다루기 위한 클래스로서 ASN.1 형을 생성하거나
 * ASN.1 형을 가지고 객체를 생성할 수 있다.
 */
public class Attribute {
    public com.soltato.jcaos.asn1.cms.Attribute asn1Attr;
    
    public Attribute(com.soltato.jcaos.asn1.cms.Attribute attribute) {
        asn1Attr = attribute;
    }
    
    public Attribute(DERSequence attribute) {
        this(
            com.soltato.jcaos.asn1.cms.Attribute.getInstance(
                    attribute
            )
        );
    }
    
    public Attribute(byte[] value) {
        this(
            com.soltato.jcaos.asn1.cms.Attribute.getInstance(
                new ASN1InputStream(value).readObject()
            )
        );
    }

    /**
     * @param attributeOID 속성의 OID의 dotted 스트링
     * @param value 설정할 속성값
     */
    public Attribute(String attributeOID, byte[] value) {
        ASN1EncodableVector vec;
        
        vec = new ASN1EncodableVector();
        // The value bytes must already be a DER encoding; they are parsed and stored as the only
        // element of the attribute's value set.
        vec.add(new ASN1InputStream(value).readObject());
        asn1Attr = new com.soltato.jcaos.asn1.cms.Attribute(attributeOID, vec);
    }
    
    public static Attribute getInstance(Object o) {
        if(o instanceof Attribute)
            return (Attribute) o;
        else if(o instanceof byte[])
            return new Attribute((byte[])o);
        else if(o instanceof DERSequence)
            return new Attribute((DERSequence) o);
        else if(o instanceof com.soltato.jcaos.asn1.cms.Attribute)
            return new Attribute((com.soltato.jcaos.asn1.cms.Attribute) o);
        else
            throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
    }
    
    public static Attribute getInstance(byte[] value) {
        return new Attribute(value);
    }
    
    public byte[] getEncoded() {
        return asn1Attr.getDEREncoded();
    }
    
    public String getType() {
        return asn1Attr.getAttrType().getId();
    }
    
    /**
     * no is a zero-based index into the value set, valid from 0 to getValueSize()-1, and the
     * result is that value re-encoded in DER.
     */
    public byte[] getValue(int no) {
        return asn1Attr.getAttrValues().get(no).getDERObject().getDEREncoded();
    }
    
    public int getValueSize() {
        return asn1Attr.getAttrValues().size();
    }
    
    public com.soltato.jcaos.asn1.cms.Attribute toASN1Object() {
        return asn1Attr;
    }
}

/*
 * An OID subclass that gives policy qualifier ids their own type; CPS and USER_NOTICE are its two
 * shared values.
 */
package com.soltato.jcaos.asn1.x509;

import com.soltato.jcaos.asn1.DERObjectIdentifier;

/** PolicyQualifierId: id-qt-cps or id-qt-unotice. */
public class QualifierId extends DERObjectIdentifier {
    public static final QualifierId CPS = new QualifierId("1.3.6.1.5.5.7.2.1");
    public static final QualifierId USER_NOTICE = new QualifierId("1.3.6.1.5.5.7.2.2");

    public QualifierId(String id) {
        super(id);
    }
}

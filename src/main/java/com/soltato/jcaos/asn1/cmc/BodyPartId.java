/*
 * Wraps an ASN.1 INTEGER as a body part identifier; fromObject rebuilds any DERInteger's value
 * through the BigInteger constructor, which applies no range test, unlike the int one.
 */
package com.soltato.jcaos.asn1.cmc;

import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.resources.Resource;

import java.math.BigInteger;

public class BodyPartId extends DERInteger {
    // Flag consulted by the parsing loops of this package
    public static boolean enabled;
    public static final BigInteger MAX_BODY_PART_ID = new BigInteger("4294967295");

    public BodyPartId(int number) {
        super(number);

        // Negative input throws IllegalArgumentException after the superclass has already been
        // built; for example, -1 fails while 0 is accepted.
        if ((number < 0) || (BigInteger.valueOf(number).compareTo(MAX_BODY_PART_ID) > 0))
            throw new IllegalArgumentException("The bodyPartID is not in permitted range(0..bodyIdMax).");
    }

    public BodyPartId(BigInteger number) {
        super(number);
    }

    public static DERInteger fromObject(Object obj) {
        if(!(obj instanceof DERInteger))
            throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));

        return new BodyPartId(((DERInteger) obj).getValue());
    }
}

/*
 * GeneralizedTime, tag 0x18, written from a Date as whole seconds ending in Z, and read back with
 * an optional fraction of seconds.
 */
package com.soltato.jcaos.asn1;

import java.util.Date;

/** GeneralizedTime (YYYYMMDDhhmmss[.f]Z). */
public class DERGeneralizedTime extends ASN1Time {
    public DERGeneralizedTime(Date date) {
        // The pattern has no fraction field, so the milliseconds of the Date are dropped.
        super(0x18, format("yyyyMMddHHmmss'Z'", date));
    }

    public DERGeneralizedTime(String time) {
        super(0x18, time);
    }

    DERGeneralizedTime(byte[] c) {
        this(new String(c, ASN1String.latin()));
    }

    public static DERGeneralizedTime getInstance(Object obj) {
        if (obj == null || obj instanceof DERGeneralizedTime)
            return (DERGeneralizedTime) obj;
        throw new IllegalArgumentException("unknown object in getInstance: " + obj.getClass().getName());
    }

    public static DERGeneralizedTime getInstance(ASN1TaggedObject obj, boolean explicit) {
        DERObject o = explicit ? obj.getObject() : obj.getImplicit(0x18);
        return getInstance(o);
    }

    public Date getDate() {
        // The Z is stripped because the pattern has no zone field; the zone comes from parse.
        String t = time.endsWith("Z") ? time.substring(0, time.length() - 1) : time;
        int dot = t.indexOf('.');
        Date d = parse("yyyyMMddHHmmss", dot < 0 ? t : t.substring(0, dot));
        if (dot > 0) {
            // The fraction is padded or cut to three digits and added as milliseconds: .5 becomes
            // 500 ms and .123456 becomes 123 ms.
            String frac = (t.substring(dot + 1) + "000").substring(0, 3);
            d = new Date(d.getTime() + Integer.parseInt(frac));
        }
        return d;
    }
}

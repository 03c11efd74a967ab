/*
 * UTCTime, tag 0x17, with a two-digit year. It is written from a Date in UTC and read back by
 * adding a century in front of the year.
 */
package com.soltato.jcaos.asn1;

import java.util.Date;

/** UTCTime (YYMMDDhhmmssZ; years 50-99 are 19xx). */
public class DERUTCTime extends ASN1Time {
    public DERUTCTime(Date date) {
        super(0x17, format("yyMMddHHmmss'Z'", date));
    }

    public DERUTCTime(String time) {
        super(0x17, time);
    }

    DERUTCTime(byte[] c) {
        this(new String(c, ASN1String.latin()));
    }

    public static DERUTCTime getInstance(Object obj) {
        if (obj == null || obj instanceof DERUTCTime)
            return (DERUTCTime) obj;
        throw new IllegalArgumentException("unknown object in getInstance: " + obj.getClass().getName());
    }

    public Date getDate() {
        String t = time.endsWith("Z") ? time.substring(0, time.length() - 1) : time;
        // Text without seconds, YYMMDDhhmm, gets 00 appended so that the single pattern fits.
        if (t.length() == 10)
            t += "00";
        // Years 00-49 become 20xx and 50-99 become 19xx: 491231... gives 2049, and 500101... gives
        // 1950.
        String century = Integer.parseInt(t.substring(0, 2)) < 50 ? "20" : "19";
        return parse("yyyyMMddHHmmss", century + t);
    }
}

/*
 * Holds an ASN.1 time as its text together with the tag it is encoded under. Subclasses supply the
 * tag and the pattern, and turn the text back into a Date through parse. Both format and parse use
 * a zero-offset zone, so the text is written and read in UTC whatever the JVM's default zone is.
 */
package com.soltato.jcaos.asn1;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;

/** UTCTime and GeneralizedTime: the time text in UTC, ending in Z. */
abstract class ASN1Time extends DERObject {
    private final int tag;
    /**
     * The text as it was given or formatted; getContents, getTime and toString all return it
     * unchanged.
     */
    final String time;

    ASN1Time(int tag, String time) {
        this.tag = tag;
        this.time = time;
    }

    static String format(String pattern, Date date) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(new SimpleTimeZone(0, "Z"));
        return f.format(date);
    }

    Date parse(String pattern, String text) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(new SimpleTimeZone(0, "Z"));
        try {
            return f.parse(text);
        } catch (ParseException e) {
            // The checked ParseException becomes an unchecked one, so getDate callers need no
            // throws clause.
            throw new IllegalArgumentException("invalid time " + time);
        }
    }

    public String getTime() {
        return time;
    }

    public abstract Date getDate();

    int getTag() {
        return tag;
    }

    byte[] getContents() {
        return time.getBytes(ASN1String.latin());
    }

    public String toString() {
        return time;
    }
}

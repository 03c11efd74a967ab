/*
 * Encodes to standard Base64 without line breaks; decodes with the MIME decoder, which ignores
 * line breaks.
 */
package com.soltato.dstoolkit.util;

public class Base64 {
    public String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public byte[] decode(String data) {
        return java.util.Base64.getMimeDecoder().decode(data);
    }
}

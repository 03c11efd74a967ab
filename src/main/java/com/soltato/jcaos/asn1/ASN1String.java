/*
 * Shared base of the character string types: each keeps its tag, charset and text, decoding parsed
 * contents with the charset and encoding the text with it for output.
 */
package com.soltato.jcaos.asn1;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** The character string types: a tag, a charset and the text. */
abstract class ASN1String extends DERObject implements DERString {
    private final int tag;
    private final Charset charset;
    final String string;

    ASN1String(int tag, Charset charset, String string) {
        this.tag = tag;
        this.charset = charset;
        this.string = string;
    }

    ASN1String(int tag, Charset charset, byte[] c) {
        this(tag, charset, new String(c, charset));
    }

    /**
     * ISO-8859-1 maps each byte to one character, so string types using it round-trip any byte
     * values.
     */
    static Charset latin() {
        return StandardCharsets.ISO_8859_1;
    }

    public String getString() {
        return string;
    }

    int getTag() {
        return tag;
    }

    byte[] getContents() {
        return string.getBytes(charset);
    }

    public String toString() {
        return string;
    }
}

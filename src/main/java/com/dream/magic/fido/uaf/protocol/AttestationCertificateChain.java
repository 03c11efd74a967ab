/*
 * Holds an attestation certificate chain as Base64URL strings. Raw byte arrays are encoded on
 * construction and decoded back in toBytes, and Gson handles the JSON form.
 */
package com.dream.magic.fido.uaf.protocol;

import com.dream.magic.fido.uaf.application.GJson;
import com.dream.magic.fido.uaf.util.Base64URLHelper;

public class AttestationCertificateChain {

    private String[] attCerts;

    public AttestationCertificateChain(byte[][] bytesArray) {
        attCerts = new String[bytesArray.length];
        for (int i = 0; i < bytesArray.length; i++) {
            attCerts[i] = Base64URLHelper.encodeToString(bytesArray[i]);
        }
    }

    /**
     * Returns a new instance built by Gson and leaves this one untouched, so callers must use the
     * return value.
     */
    public AttestationCertificateChain fromJSON(String message) {
        return GJson.gson.fromJson(message, AttestationCertificateChain.class);
    }

    public String[] getAttCerts() {
        return attCerts;
    }

    public byte[][] toBytes() {
        byte[][] bytesArray = new byte[attCerts.length][];
        for (int i = 0; i < attCerts.length; i++) {
            bytesArray[i] = Base64URLHelper.decode(attCerts[i]);
        }
        return bytesArray;
    }

    public String toJSON() {
        return GJson.gson.toJson(this);
    }
}

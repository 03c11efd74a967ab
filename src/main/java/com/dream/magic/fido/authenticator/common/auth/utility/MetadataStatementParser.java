/*
 * Turns a Base64 string holding JSON into a MetadataStatement, returning null if
 * MetadataStatement.fromJSON throws.
 */
package com.dream.magic.fido.authenticator.common.auth.utility;

import android.util.Base64;

import com.dream.magic.fido.uaf.metadata.MetadataStatement;

public class MetadataStatementParser {
    
    public static MetadataStatement parseBase64(String metadataStatementJSONInBase64) { 
        // Decoding sits outside the try, so malformed Base64 raises IllegalArgumentException to
        // the caller instead of yielding null; the decoded bytes become a String in the platform
        // default charset.
        byte[] metadataStatementDecoded = Base64.decode(metadataStatementJSONInBase64, Base64.DEFAULT);
        String metadataStatementJSON = new String(metadataStatementDecoded);
        try {
            return MetadataStatement.fromJSON(metadataStatementJSON);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

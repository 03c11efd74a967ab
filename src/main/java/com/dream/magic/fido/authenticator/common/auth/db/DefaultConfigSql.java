/*
 * Builds the SQL text that seeds configtble with one row: userverify 1, tokenlifetime 0, and a
 * passcode stored as a hex blob literal of the SHA-256 digest of a fixed digit string.
 */
package com.dream.magic.fido.authenticator.common.auth.db;

import com.dream.magic.fido.uaf.auth.common.AuthException;
import com.dream.magic.fido.uaf.auth.crypto.CryptoHelper;
import com.dream.magic.fido.uaf.util.ByteHelper;

public final class DefaultConfigSql {
    public static String buildInsertSql() {
        try {
            byte[] hash = CryptoHelper.hashWithSHA256("1234".getBytes());
            StringBuilder builder = new StringBuilder();
            builder.append("INSERT INTO configtble (userverify, tokenlifetime, passcode) VALUES (1, 0, x'");
            builder.append(ByteHelper.byteArrayToHexString(hash));
            builder.append("');");
            return builder.toString();
        } catch (AuthException ignored) {
        }
        // Reached only when hashing throws AuthException, so callers must handle a null statement.
        return null;
    }
}

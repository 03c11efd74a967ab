/*
 * Reads the config columns asmtoken, authindex and uvtoken from the row a Cursor currently points
 * at, and builds the SQL that seeds configtbl with a fresh random asmtoken.
 */
package com.dream.magic.fido.authenticator.common.asm.db;

import android.database.Cursor;

import com.dream.magic.fido.uaf.auth.common.AuthException;
import com.dream.magic.fido.uaf.auth.crypto.CryptoHelper;
import com.dream.magic.fido.uaf.util.ByteHelper;

public final class ASMConfigHelper {
	public static byte[] getAsmToken(Cursor configCursor) {
		return configCursor.getBlob(configCursor.getColumnIndex("asmtoken"));
	}
	
	public static short getAuthIndex(Cursor configCursor) {
		return configCursor.getShort(configCursor.getColumnIndex("authindex"));
	}
	
	public static byte[] getUvToken(Cursor configCursor) {
		return configCursor.getBlob(configCursor.getColumnIndex("uvtoken"));
	}
	
	/**
	 * Fills 32 bytes from CryptoHelper and embeds their hex form as an SQL blob literal. Returns
	 * null instead of SQL if random generation throws, so callers must check for null before
	 * executing.
	 */
	public static String createConfigInsertSql() {
		byte[] b = new byte[32];
		
		try {
			CryptoHelper.generateRandom(b);
		} catch (AuthException ex) {
			return null;
		}
		
		String hex = ByteHelper.byteArrayToHexString(b);
		
		final String INSERT_CONFIG_SQL = "INSERT INTO configtbl (asmtoken) VALUES (x'" + hex + "');";
		return INSERT_CONFIG_SQL;
	}
}

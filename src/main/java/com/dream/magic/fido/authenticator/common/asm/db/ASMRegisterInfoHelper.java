/*
 * Reads the registration columns aaid, appid, keyhandle, keyid and signcert as strings from the
 * Cursor's current row. The caller must position the cursor first; none of these methods move or
 * close it.
 */
package com.dream.magic.fido.authenticator.common.asm.db;

import android.database.Cursor;

public final class ASMRegisterInfoHelper {	
	public static String getAaid(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex("aaid"));
	}
	
	public static String getAppId(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex("appid"));
	}
	
	public static String getKeyHandle(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex("keyhandle"));
	}
	
	public static String getKeyId(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex("keyid"));
	}
	
	public static String getSignCert(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex("signcert"));
	}
}

/*
 * A lazily created shared instance serves lookups from a two-level Hashtable supplied through
 * setCache. Outer keys map either to a nested table, read by getRaw by outer then inner key, or to
 * a plain string read by getGroup. Until setCache is called the table is null, which isLoaded
 * reports.
 */
package com.soltato.lib_passcode.util;

import android.graphics.Bitmap;

import java.util.Hashtable;

public final class PasscodeDataCache {

	private static PasscodeDataCache instance;

	private Hashtable cache = null;

	public static PasscodeDataCache getInstance()
    {
        if(instance == null)
            instance = new PasscodeDataCache();
        return instance;
    }
	
	/**
	 * An unknown outer key gives null; the outer value must be a Hashtable here, and a missing
	 * inner key also gives null.
	 */
	private Object getRaw(String key1, String key2) {
		if (cache.containsKey(key1)) {
			Hashtable tbl = (Hashtable)cache.get(key1);
			return tbl.get(key2);
		} else {
			return null;
		}
	}

	/**
	 * A bitmap is stored under the inner key "data" of the entry named by key.
	 */
	public final Bitmap getBitmap(String key) {
		Object data = getRaw(key, "data");
		if (data != null)
			return (Bitmap) data;

		return null;
	}

	public final String getString(String key1, String key2) {
		Object data = getRaw(key1, key2);
		if (data != null)
			return (String) data;

		return null;
	}
	
	public final void setCache(Hashtable table) {
		cache = table;
	}

	public final String getGroup(String key) {
		return (String) cache.get(key);
	}

	public final boolean isLoaded() {
		return cache != null;
	}

}

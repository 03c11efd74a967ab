/*
 * Holds one process-wide Hashtable of UI settings for the fingerprint dialog, installed by
 * setValues. Top-level keys map to plain strings read by getValueByKey, or to nested tables read
 * through lookupValue; getBitmap takes the nested "data" entry.
 */
package com.dream.magic.lib_fingerauth.util;

import android.graphics.Bitmap;

import java.util.Hashtable;

final public class CustomUiStore {
    private static CustomUiStore instance = null;
    private Hashtable values = null;

    public CustomUiStore() {
    }

    /**
     * Created on first use and shared afterwards, so values set once are seen by every later
     * reader.
     */
    public static CustomUiStore getInstance() {

        if (instance == null) {
            instance = new CustomUiStore();
        }

        return instance;
    }

    private Object lookupValue(String keyStr, String valueStr) {

        // Requires setValues to have stored a table first, which hasValues reports; a missing key
        // returns null.
        if (this.values.containsKey(keyStr)) {
            // The entry under keyStr must itself be a Hashtable, or this cast throws.
            Hashtable valueTemp = (Hashtable) values.get(keyStr);
            return valueTemp.get(valueStr);
        }

        return null;
    }

    public final Bitmap getBitmap(String keyStr) {

        return (Bitmap) lookupValue(keyStr, "data");

    }

    public final String getString(String keyStr, String valueStr) {
        return (String) lookupValue(keyStr, valueStr);
    }

    public final void setValues(Hashtable values) {
        this.values = values;
    }

    public final String getValueByKey(String pKey) {
        return (String) this.values.get(pKey);
    }

    public final boolean hasValues() {
        return this.values != null;
    }
}

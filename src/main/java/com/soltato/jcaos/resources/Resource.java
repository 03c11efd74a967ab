/*
 * Maps error keys to fixed English texts and builds messages around a caller's name. An unknown
 * key comes back unchanged as its own message, so a missing entry shows the key instead of null.
 */
package com.soltato.jcaos.resources;

import java.util.HashMap;
import java.util.Map;

/** The library's error texts by key. */
public class Resource {
    /**
     * Filled once in the static block and only read afterwards.
     */
    private static final Map<String, String> MESSAGES = new HashMap<String, String>();
    static {
        MESSAGES.put("err.unknown.object", "unknown object in factory");
        MESSAGES.put("err.must.set.content", "the content must be set");
    }

    public static String getErrMsg(String key) {
        String m = MESSAGES.get(key);
        return m != null ? m : key;
    }

    public static String getErrMsg_InvalidFormat(String name) {
        return "invalid " + name + " format";
    }

    public static String getErrMsg_NotSupported(String name) {
        return name + " is not supported";
    }

    public static String getErrMsg_OnlySupported(String name) {
        return "only " + name + " is supported";
    }
}

/* Stand-in for Firebase's RemoteMessage (com.google.firebase, not served here): only what the push library calls. */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The data pairs: every extra that is not one of Firebase's own keys. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            if (!key.startsWith("google.") && !key.equals("from") && !key.equals("message_type")
                    && !key.equals("collapse_key") && bundle.get(key) instanceof String) {
                data.put(key, bundle.getString(key));
            }
        }
        return data;
    }

    public String getCollapseKey() { return bundle.getString("collapse_key"); }

    public String getFrom() { return bundle.getString("from"); }

    public String getMessageId() {
        String id = bundle.getString("google.message_id");
        return id != null ? id : bundle.getString("message_id");
    }

    public String getMessageType() { return bundle.getString("message_type"); }

    public String getTo() { return bundle.getString("google.to"); }

    public long getSentTime() { return bundle.getLong("google.sent_time"); }

    public int getTtl() { return bundle.getInt("google.ttl"); }
}

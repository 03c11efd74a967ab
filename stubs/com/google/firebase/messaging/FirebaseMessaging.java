/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase, not served here): only what the
 * push library calls. No Google service stands behind it, so no token can be had.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<String> getToken() {
        return Task.forFailure(new java.io.IOException("SERVICE_NOT_AVAILABLE"));
    }

    public Task<Void> deleteToken() {
        return Task.forResult(null);
    }
}

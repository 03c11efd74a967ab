/* Stand-in for Volley (com.android.volley, not served on Maven Central): only what the push library calls. */
package com.android.volley;

public class NoConnectionError extends NetworkError {
    public NoConnectionError() {
    }

    public NoConnectionError(String message) {
        super(message);
    }
}

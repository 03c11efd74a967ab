/* Stand-in for Volley (com.android.volley, not served on Maven Central): only what the push library calls. */
package com.android.volley;

public class VolleyError extends Exception {
    public VolleyError() {
    }

    public VolleyError(String message) {
        super(message);
    }
}

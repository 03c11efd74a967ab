/* Stand-in for Volley (com.android.volley, not served on Maven Central): only what the push library calls. */
package com.android.volley;

public class ParseError extends VolleyError {
    public ParseError() {
    }

    public ParseError(String message) {
        super(message);
    }
}

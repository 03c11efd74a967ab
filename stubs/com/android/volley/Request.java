/* Stand-in for Volley (com.android.volley, not served on Maven Central): only what the push library calls. */
package com.android.volley;

import java.util.Map;

public abstract class Request<T> {
    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    private RetryPolicy retryPolicy = new DefaultRetryPolicy();

    protected Request(int method, String url, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    public int getMethod() { return method; }

    public String getUrl() { return url; }

    public RetryPolicy getRetryPolicy() { return retryPolicy; }

    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    /** Form fields of a POST; null sends no body. */
    protected Map<String, String> getParams() throws AuthFailureError {
        return null;
    }

    /**
     * Takes the raw body and returns the value itself, where Volley's parseNetworkResponse takes a
     * NetworkResponse and returns a Response.
     */
    protected abstract T parseResponse(byte[] data);

    protected abstract void deliverResponse(T response);

    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    Map<String, String> params() throws AuthFailureError {
        return getParams();
    }
}

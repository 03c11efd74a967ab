/* Stand-in for Volley (com.android.volley, not served on Maven Central): only what the push library calls. */
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs each request on a worker thread over HttpURLConnection and answers on the main thread. */
public class RequestQueue {
    /**
     * Two worker threads serve all requests and nothing is cached; Volley's queue also has a cache
     * dispatcher and uses four network threads by default.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public <T> Request<T> add(final Request<T> request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = request.parseResponse(perform(request));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.deliverResponse(result);
                        }
                    });
                } catch (final VolleyError error) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.deliverError(error);
                        }
                    });
                }
            }
        });
        return request;
    }

    private static byte[] perform(Request<?> request) throws VolleyError {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            // Each request gets a single attempt: the policy's timeout bounds both connect and
            // read, but timeouts and 401 or 403 answers are not retried, as Volley's network layer
            // would do.
            int timeout = request.getRetryPolicy().getCurrentTimeout();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            Map<String, String> params = request.params();
            if (request.getMethod() == Request.Method.POST) {
                conn.setRequestMethod("POST");
                if (params != null) {
                    StringBuilder body = new StringBuilder();
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        if (body.length() > 0) body.append('&');
                        body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                    }
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body.toString().getBytes("UTF-8"));
                    }
                }
            }
            int code = conn.getResponseCode();
            if (code == 401 || code == 403) throw new AuthFailureError("HTTP " + code);
            // Every other status from 400 up becomes ServerError, whereas Volley reports a 4xx
            // status as ClientError, a ServerError subclass.
            if (code >= 400) throw new ServerError("HTTP " + code);
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) > 0) buf.write(chunk, 0, n);
                return buf.toByteArray();
            }
        } catch (VolleyError e) {
            throw e;
        } catch (SocketTimeoutException e) {
            throw new TimeoutError(e.getMessage());
        } catch (ConnectException | UnknownHostException e) {
            throw new NoConnectionError(e.getMessage());
        } catch (Exception e) {
            throw new NetworkError(e.getMessage());
        }
    }
}

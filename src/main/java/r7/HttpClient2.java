/*
 * Builds a URL-encoded form query and puts it on the URL for GET or in the body for any other
 * method. It returns a map with the Integer status under "status" and the UTF-8 body under
 * "result". Error statuses read the error stream instead of throwing; only I/O failures throw.
 */
package r7;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * One HTTP request with form parameters (in the query for GET, in the body otherwise) and the web
 * view's cookies; the answer's body is under "result", its status under "status".
 */
public class HttpClient2 {
    public Map<String, Object> request(String url, Hashtable<String, String> params, String cookies, String method)
            throws IOException {
        StringBuilder query = new StringBuilder();
        // params must not be null; the entry order follows the Hashtable's iteration.
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (query.length() > 0) query.append('&');
            query.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        boolean get = "GET".equalsIgnoreCase(method);
        // GET appends "?" and the query as they are: with no params, "u" becomes "u?".
        HttpURLConnection conn = (HttpURLConnection) new URL(get ? url + "?" + query : url).openConnection();
        conn.setRequestMethod(get ? "GET" : method);
        if (cookies != null) conn.setRequestProperty("Cookie", cookies);
        if (!get) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.getOutputStream().write(query.toString().getBytes("UTF-8"));
        }
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", conn.getResponseCode());
        // Statuses below 400 read the input stream and others read the error stream; when that
        // stream is null the result is "".
        try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            result.put("result", out.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
        return result;
    }
}

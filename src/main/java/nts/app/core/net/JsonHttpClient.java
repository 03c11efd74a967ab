/*
 * Sends one GET or POST with URL-encoded form parameters. It sends the web view's cookies and
 * stores any Set-Cookie answers back in the same CookieManager, so this client and the web view
 * share one session. The body is read as UTF-8 and parsed as a JSON object. Any exception, such as
 * an HTTP error status or a body that is not a JSON object, gives null.
 */
package nts.app.core.net;

import android.webkit.CookieManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Sends form parameters to the app's servers with the web view's cookies and reads a JSON answer.
 */
public class JsonHttpClient {

    /** GET or POST params to url; the JSON answer, or null when the request or its answer fails. */
    public JSONObject request(String url, Map<String, String> params, String method) {
        HttpURLConnection conn = null;
        try {
            String query = encode(params);
            boolean post = "POST".equalsIgnoreCase(method);
            // Only POST (in any case) sends a body; every other method value is sent as GET with
            // the query on the URL.
            if (!post && query.length() > 0) {
                // Example with query "x=1": "a/b" becomes "a/b?x=1", "a/b?k=v" becomes
                // "a/b?k=v&x=1", and "a/b?" becomes "a/b?x=1".
                url = url + (url.contains("?") ? (url.endsWith("?") ? "" : "&") : "?") + query;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod(post ? "POST" : "GET");
            CookieManager cookies = CookieManager.getInstance();
            // Cookies are looked up for the final URL, so a GET's query is included.
            String cookie = cookies.getCookie(url);
            if (cookie != null) {
                conn.setRequestProperty("Cookie", cookie);
            }
            if (post) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(query.getBytes(StandardCharsets.UTF_8));
                }
            }
            List<String> setCookies = conn.getHeaderFields().get("Set-Cookie");
            if (setCookies != null) {
                for (String c : setCookies) {
                    cookies.setCookie(url, c);
                }
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    body.write(buf, 0, n);
                }
                return new JSONObject(body.toString("UTF-8"));
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Joins entries as key=value with '&', each side URL-encoded in UTF-8 (a space becomes '+').
     * The order follows the map's iteration, and null or empty params give "".
     */
    public static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                        .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
            }
        }
        return sb.toString();
    }
}

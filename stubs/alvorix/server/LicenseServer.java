package alvorix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the vaccine engine's licence server (app.alvorix.LicenseChecker asks it) on
 * 127.0.0.1. It holds no licence, so it refuses every request: "2 no licence key" when the request
 * carries none, else "1 licence not recognised".
 */
public final class LicenseServer {

    private final HttpServer http;

    public LicenseServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        boolean hasKey = query != null && query.matches("(.*&)?key=[^&]+.*");
        byte[] body = (hasKey ? "1 licence not recognised" : "2 no licence key").getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}

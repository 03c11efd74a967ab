package quavifen.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the waiting-room (queue) server that app.quavifen.QuaviFenContext talks to. It keeps
 * a real first-in first-out queue per service and action on 127.0.0.1 and lets one client in every
 * admitEveryMillis. Requests: /ts.wseq?opcode=5 (enter), 2 (ask again with key), 3 (leave with key),
 * with sid and aid. Answers are the line QuaviFenContext reads: code=15 (Continue) with key, pos,
 * wait, weight, before, after while waiting; code=14 (Success) once let in; code=21 for a service
 * that is not open, 26 for a key it does not know, 41 for a missing parameter.
 */
public final class QueueServer {

    private final HttpServer http;
    private final long admitEveryMillis;
    private final Set<String> services = new HashSet<>();
    private final List<String> waiting = new ArrayList<>();
    private final Set<String> admitted = new HashSet<>();
    private long lastAdmit = System.currentTimeMillis();
    private int nextKey;

    /** port 0 takes a free port; services are the sid/aid pairs served, written "sid/aid". */
    public QueueServer(int port, long admitEveryMillis, String... services) throws IOException {
        this.admitEveryMillis = admitEveryMillis;
        for (String s : services) {
            this.services.add(s);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base address for the "quavifen.server" setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        byte[] body = answer(q).getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    synchronized String answer(Map<String, String> q) {
        String op = q.get("opcode");
        if (op == null || q.get("sid") == null || q.get("aid") == null) {
            return "code=41";
        }
        if (!services.contains(q.get("sid") + "/" + q.get("aid"))) {
            return "code=21";
        }
        String key = q.get("key");
        switch (op) {
            case "5":
                key = q.get("sid") + "-" + (++nextKey);
                waiting.add(key);
                break;
            case "2":
                if (key == null || (!waiting.contains(key) && !admitted.contains(key))) {
                    return "code=26";
                }
                break;
            case "3":
                if (key == null || !(waiting.remove(key) | admitted.remove(key))) {
                    return "code=26";
                }
                return "code=14";
            default:
                return "code=41";
        }
        admit();
        if (admitted.contains(key)) {
            return "code=14&key=" + key;
        }
        int index = waiting.indexOf(key);
        int weight = (int) Math.max(1, 1000 / admitEveryMillis);
        long wait = ((index + 1) * admitEveryMillis + 999) / 1000;
        return "code=15&key=" + key + "&pos=" + (index + 1) + "&wait=" + wait + "&weight=" + weight
                + "&before=" + index + "&after=" + (waiting.size() - index - 1);
    }

    /** Lets in the head of the queue, one client per admitEveryMillis. */
    private void admit() {
        long now = System.currentTimeMillis();
        if (!waiting.isEmpty() && now - lastAdmit >= admitEveryMillis) {
            admitted.add(waiting.remove(0));
            lastAdmit = now;
        }
    }
}

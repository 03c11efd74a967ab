package app.quavifen;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The waiting-room client. readCode sends one request to the queue server (op 5 enters the
 * queue, op 2 asks again with the key it was given, op 3 leaves it) and keeps the answer in the
 * queue state; results go to the dialog and the listener.
 *
 * The server is protocol://host:port/tsPath from the settings, unless the system property
 * "quavifen.server" names another base address (such as http://127.0.0.1:8080). A request is
 * tsPath?opcode=OP&sid=SERVICE&aid=ACTION[&key=KEY]; the answer is one line of name=value pairs
 * joined by '&': code (an errorName code), key, pos, wait (seconds), weight (admissions per
 * second), before and after (the counts waiting before and after this client).
 */
public class QuaviFenContext {

    /** What a run ends with, in the codes the dialog shows; fromCode maps every toHttpCode value. */
    public enum ResultCode {
        Success(200, true), Continue(201, false), ContinueDebug(202, false), NotUsed(203, true),
        UserStop(204, false), ContinueInterval(211, false), Bypass(300, true), Block(301, false),
        IpBlock(302, false), ExpressNumber(303, true), ErrorService(908, false),
        ErrorBypass(910, false), ErrorSystem(999, false);

        public final int code;
        private final boolean success;

        ResultCode(int code, boolean success) {
            this.code = code;
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }

        /** Codes with no result of their own (waiting states, server errors) give ErrorSystem. */
        public static ResultCode fromCode(int code) {
            for (ResultCode r : values()) {
                if (r.code == code) {
                    return r;
                }
            }
            return ErrorSystem;
        }
    }

    public interface ResultListener {
        void onResult(QuaviFenContext context, ResultCode resultCode);
    }

    /** Leaves the queue with the key of the last run, so the server does not keep it waiting. */
    public class SessionCleaner {
        public void clean() throws IOException {
            String old = lastKey;
            lastKey = null;
            if (old != null) {
                request(QuaviFenContext.this, 3, old);
            }
        }
    }

    public static QuaviFenContext instance;

    public QuaviFenSettings settings = QuaviFenSettings.getInstance();
    public ResultListener dialog;
    public ResultListener listener;
    public Thread mThread;
    public final SessionCleaner sessionCleaner = new SessionCleaner();
    public final ProgressMeter progress = new ProgressMeter();
    public volatile boolean userStopped;
    /** The key of the current wait and the key of the previous one. */
    public String key;
    public String lastKey;
    public ResultCode lastResult;
    public int lastCode;
    private final QueueState state = new QueueState();

    public static synchronized QuaviFenContext getInstance() {
        if (instance == null) {
            instance = new QuaviFenContext();
        }
        return instance;
    }

    public QueueState queueState() {
        return state;
    }

    /** current: the key of this wait; otherwise the previous key that the cleaner gives back. */
    public void setNftkInfo(String nftk, boolean current) {
        if (current) {
            key = nftk;
        } else {
            lastKey = nftk;
        }
    }

    /** A new run: clears the queue state and the stop flag, and the settings' counters too. */
    public void start(boolean resetState, boolean resetCounters) {
        userStopped = false;
        if (resetState) {
            state.reset();
        }
        if (resetCounters && settings != null) {
            settings.pendingCount = 0;
            settings.failureCount = 0;
            settings.attemptCount = 0;
        }
    }

    /** Hands the result to the dialog and the listener; code is the errorName code behind it. */
    public void error(ResultCode resultCode, int code) {
        lastResult = resultCode;
        lastCode = code;
        if (dialog != null) {
            dialog.onResult(this, resultCode);
        }
        if (listener != null) {
            listener.onResult(this, resultCode);
        }
    }

    /**
     * Sends op and keeps the server's answer in the queue state. Returns 14 (Success) when an
     * answer came, 51 (ErrorSockConnect) when no connection could be made after the settings'
     * retries, 53 (ErrorSockData) for an answer that is not one.
     */
    public static int readCode(QuaviFenContext ctx, int op) {
        QuaviFenSettings s = ctx.settings;
        for (int attempt = 1; ; attempt++) {
            s.attemptCount++;
            s.pendingCount++;
            try {
                String reply = request(ctx, op, ctx.key);
                return parse(ctx, op, reply) ? 14 : 53;
            } catch (IOException e) {
                s.failureCount++;
                if (attempt >= s.maxRetries) {
                    return 51;
                }
                try {
                    Thread.sleep(s.retryDelay * 1000L);
                } catch (InterruptedException ie) {
                    return 51;
                }
            } finally {
                s.pendingCount--;
            }
        }
    }

    private static boolean parse(QuaviFenContext ctx, int op, String reply) {
        if (reply == null || !reply.startsWith("code=")) {
            return false;
        }
        QueueState st = ctx.state;
        try {
            for (String pair : reply.trim().split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) {
                    continue;
                }
                String name = pair.substring(0, eq);
                String value = pair.substring(eq + 1);
                if (name.equals("key")) {
                    ctx.key = value;
                } else if (name.equals("code")) {
                    st.code = Integer.parseInt(value);
                } else if (name.equals("pos")) {
                    st.position = Integer.parseInt(value);
                } else if (name.equals("wait")) {
                    st.waitTime = Integer.parseInt(value);
                } else if (name.equals("weight")) {
                    st.weight = Integer.parseInt(value);
                } else if (name.equals("before")) {
                    st.waitBeforeCount = Integer.parseInt(value);
                } else if (name.equals("after")) {
                    st.waitAfterCount = Integer.parseInt(value);
                }
            }
        } catch (NumberFormatException e) {
            return false;
        }
        if (st.code == 14) {
            // admitted: the key is given back when the next run starts
            ctx.lastKey = ctx.key;
            ctx.key = null;
        }
        return true;
    }

    static String request(QuaviFenContext ctx, int op, String key) throws IOException {
        QuaviFenSettings s = ctx.settings;
        String base = System.getProperty("quavifen.server");
        if (base == null || base.isEmpty()) {
            base = s.protocol + "://" + s.host + ":" + s.port;
        }
        StringBuilder url = new StringBuilder(base).append('/').append(s.tsPath)
                .append("?opcode=").append(op)
                .append("&sid=").append(URLEncoder.encode(s.serviceName, "UTF-8"))
                .append("&aid=").append(URLEncoder.encode(s.actionName, "UTF-8"));
        if (key != null) {
            url.append("&key=").append(URLEncoder.encode(key, "UTF-8"));
        }
        int timeout = (RuntimeConfig.instance != null ? RuntimeConfig.instance.timeout : 30) * 1000;
        HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        try {
            if (conn.getResponseCode() != 200) {
                return null;
            }
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                return in.readLine();
            }
        } finally {
            conn.disconnect();
        }
    }
}

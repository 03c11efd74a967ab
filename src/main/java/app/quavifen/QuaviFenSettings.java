/*
 * Holds the queue client's connection, service and timing options, with defaults from the
 * constructor, plus one lazily created shared instance. copyFrom and clone copy every field, so a
 * copy can be changed without altering the shared settings; string fields point to the same
 * immutable strings.
 */
package app.quavifen;

public class QuaviFenSettings implements Cloneable {
    public boolean bypassEnabled;
    public boolean useHttps;
    public String protocol;
    public String host;
    public int port;
    public int maxRetries;
    public int retryDelay;
    public String tsPath;
    public String serviceName;
    public String actionName;
    public int maxWait;
    public int maxWaitBeforeCount;
    public int maxWaitAfterCount;
    public boolean debug;
    public boolean showDebug;
    public int bypassInterval;
    public int bypassThreshold;
    public int pendingCount;
    public int failureCount;
    public int attemptCount;

    public static QuaviFenSettings instance;

    /**
     * maxWaitBeforeCount, maxWaitAfterCount and showDebug are not set here and keep Java's
     * defaults of 0 and false.
     */
    public QuaviFenSettings() {
        // 기본값 설정
        this.bypassEnabled = false;
        this.useHttps = false;
        this.protocol = "http";
        this.host = "nf2.quavifen.co.kr";
        this.port = 80;
        this.maxRetries = 3;
        this.retryDelay = 2;
        this.tsPath = "ts.wseq";
        this.serviceName = "service_1";
        this.actionName = "act_1";
        // PollingTask reads maxWait, bypassInterval and bypassThreshold from its context's
        // settings: each pass caps the server's waitTime at 30, and every 5 seconds a position of
        // 100 or less ends polling.
        this.maxWait = 30;
        this.debug = false;
        this.bypassInterval = 5;
        this.bypassThreshold = 100;
        this.pendingCount = 0;
        this.failureCount = 0;
        this.attemptCount = 0;
    }

    public void copyFrom(QuaviFenSettings source) {
        this.bypassEnabled = source.bypassEnabled;
        this.useHttps = source.useHttps;
        this.protocol = source.protocol;
        this.host = source.host;
        this.port = source.port;
        this.tsPath = source.tsPath;
        this.serviceName = source.serviceName;
        this.actionName = source.actionName;
        this.maxWait = source.maxWait;
        this.maxRetries = source.maxRetries;
        this.retryDelay = source.retryDelay;
        this.maxWaitBeforeCount = source.maxWaitBeforeCount;
        this.maxWaitAfterCount = source.maxWaitAfterCount;
        this.debug = source.debug;
        this.showDebug = source.showDebug;
        this.bypassInterval = source.bypassInterval;
        this.bypassThreshold = source.bypassThreshold;
        this.pendingCount = source.pendingCount;
        this.failureCount = source.failureCount;
        this.attemptCount = source.attemptCount;
    }

    /**
     * Creates the default instance on the first call and returns the same object afterwards;
     * assigning instance directly replaces it.
     */
    public static QuaviFenSettings getInstance() {
        if (instance == null) {
            instance = new QuaviFenSettings();
        }
        return instance;
    }

    @Override
    public QuaviFenSettings clone() {
        try {
            // super.clone already copies all fields, and copyFrom then assigns the same values
            // again. On CloneNotSupportedException the trace is printed and null is returned.
            QuaviFenSettings copy = (QuaviFenSettings) super.clone();
            copy.copyFrom(this);
            return copy;
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
            return null;
        }
    }
}

/*
 * Holds a shared runtime configuration with enabled, timeout and lastUpdate defaults; PollingTask
 * creates the static instance on first use.
 */
package app.quavifen;

/**
 * 런타임 설정
 */
public class RuntimeConfig implements Cloneable {
    public static RuntimeConfig instance;

    public boolean enabled;
    public int timeout;
    public long lastUpdate;

    public RuntimeConfig() {
        this.enabled = true;
        this.timeout = 30;
        this.lastUpdate = 0;
    }

    @Override
    public Object clone() {
        RuntimeConfig copy = null;
        try {
            copy = (RuntimeConfig) super.clone();
            copy.enabled = this.enabled;
            copy.timeout = this.timeout;
            copy.lastUpdate = this.lastUpdate;
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }
        return copy;
    }
}

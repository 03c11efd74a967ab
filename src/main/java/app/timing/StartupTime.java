/*
 * Holds three clock readings taken together, wall-clock epoch, elapsed realtime and uptime, and
 * exposes them through the StartupTimeInfo getters. Equality and hashing use all three values, so
 * two readings match only when every clock agrees.
 */
package app.timing;

public final class StartupTime extends StartupTimeInfo {
    public final long epochMillis;
    public final long elapsedRealtime;
    public final long uptimeMillis;

    public StartupTime(long epochMillis, long elapsedRealtime, long uptimeMillis) {
        this.epochMillis = epochMillis;
        this.elapsedRealtime = elapsedRealtime;
        this.uptimeMillis = uptimeMillis;
    }

    @Override
    public long getElapsedRealtime() {
        return this.elapsedRealtime;
    }

    @Override
    public long getEpochMillis() {
        return this.epochMillis;
    }

    @Override
    public long getUptimeMillis() {
        return this.uptimeMillis;
    }

    @Override
    public boolean equals(Object obj) {
        // Accepts any StartupTimeInfo and compares through its getters, so another implementation
        // with the same three values counts as equal.
        if (obj == this) {
            return true;
        }
        if (obj instanceof StartupTimeInfo) {
            StartupTimeInfo other = (StartupTimeInfo) obj;
            return this.epochMillis == other.getEpochMillis() && this.elapsedRealtime == other.getElapsedRealtime() && this.uptimeMillis == other.getUptimeMillis();
        }
        return false;
    }

    @Override
    public int hashCode() {
        long epochMillis = this.epochMillis;
        long elapsedRealtime = this.elapsedRealtime;
        long uptimeMillis = this.uptimeMillis;
        // Folds each long to an int by xoring its halves, then mixes the three in order with the
        // multiplier 1000003, covering the same fields as equals.
        return ((((((int) ((epochMillis >>> 32) ^ epochMillis)) ^ 1000003) * 1000003) ^ ((int) ((elapsedRealtime >>> 32) ^ elapsedRealtime))) * 1000003) ^ ((int) ((uptimeMillis >>> 32) ^ uptimeMillis));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("StartupTime{epochMillis=");
        sb.append(this.epochMillis);
        sb.append(", elapsedRealtime=");
        sb.append(this.elapsedRealtime);
        sb.append(", uptimeMillis=");
        sb.append(this.uptimeMillis);
        sb.append("}");
        return sb.toString();
    }
}

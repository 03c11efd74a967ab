// Stand-in for AndroidX WorkManager's WorkerParameters (Google's repository is not reachable here).
package androidx.work;

public final class WorkerParameters {
    WorkerParameters() {
    }
}

// Stand-in for AndroidX WorkManager's Worker (Google's repository is not reachable here): WorkManager runs
// doWork() on its background thread.
package androidx.work;

import android.content.Context;

public abstract class Worker extends ListenableWorker {
    public Worker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public abstract Result doWork();
}

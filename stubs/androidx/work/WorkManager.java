// Stand-in for AndroidX WorkManager (Google's repository is not reachable here): runs each enqueued
// request's Worker once, after its initial delay, on one background thread of this process.
package androidx.work;

import android.content.Context;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.Map;
import java.util.UUID;

public final class WorkManager {
    private static WorkManager instance;

    private final Context context;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "WorkManager");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<UUID, ScheduledFuture<?>> pending = new ConcurrentHashMap<>();

    private WorkManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized WorkManager getInstance(Context context) {
        if (instance == null) {
            instance = new WorkManager(context);
        }
        return instance;
    }

    public void enqueue(final OneTimeWorkRequest request) {
        // Requests live only in this process's memory and run on one daemon thread, so they are
        // lost when the process ends and the returned Result is ignored; WorkManager stores them
        // and can run them later.
        pending.put(request.id, executor.schedule(() -> {
            pending.remove(request.id);
            try {
                Worker worker = request.workerClass.getConstructor(Context.class, WorkerParameters.class)
                        .newInstance(context, new WorkerParameters());
                worker.doWork();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not create " + request.workerClass, e);
            }
        }, request.initialDelayMillis, TimeUnit.MILLISECONDS));
    }

    public void cancelAllWork() {
        for (ScheduledFuture<?> future : pending.values()) {
            future.cancel(false);
        }
        pending.clear();
    }
}

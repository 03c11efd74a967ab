// Stand-in for AndroidX WorkManager's OneTimeWorkRequest (Google's repository is not reachable here).
package androidx.work;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class OneTimeWorkRequest {
    final UUID id = UUID.randomUUID();
    final Class<? extends Worker> workerClass;
    final long initialDelayMillis;

    private OneTimeWorkRequest(Builder builder) {
        workerClass = builder.workerClass;
        initialDelayMillis = builder.initialDelayMillis;
    }

    public static final class Builder {
        private final Class<? extends Worker> workerClass;
        private long initialDelayMillis;

        /**
         * Accepts only Worker subclasses, where the library's builder takes any ListenableWorker.
         */
        public Builder(Class<? extends Worker> workerClass) {
            this.workerClass = workerClass;
        }

        public Builder setInitialDelay(long duration, TimeUnit timeUnit) {
            initialDelayMillis = timeUnit.toMillis(duration);
            return this;
        }

        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(this);
        }
    }
}

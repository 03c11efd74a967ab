/*
 * Wraps a downstream observer so that its callbacks never run at the same time, even when values,
 * errors and completion arrive from several threads. The first caller to find emitting false takes
 * the emitter role and delivers directly. Callers that find it true append to a lazily created
 * queue and return. The emitter runs emitLoop after each value it delivers, draining that queue
 * until none is left, and only then gives up the role. Once an error is accepted, later events are
 * dropped, and late errors go to m6.a_2.b instead.
 */
package rx.serialized;

import k6.d_2;
import k6.e_2;

import y5.h_2;

/**
 * Wraps another observer and serializes the calls made to it.
 *
 * @param <T> the value type
 */
public final class SerializedSubscriber<T> implements h_2<T>, z5.a_2 {

    public final h_2<? super T> actual;

    /**
     * Guarded by this object's lock; true while one thread owns delivery to actual.
     */
    public boolean emitting;

    /**
     * Created only when an event arrives during emission; emitLoop takes it under the lock and
     * sets the field back to null.
     */
    public k6.a_2<Object> queue;

    /**
     * Volatile so the unlocked checks at the top of f, b and d see the latest value; each check is
     * repeated inside the lock.
     */
    public volatile boolean done;

    public z5.a_2 upstream;

    public SerializedSubscriber(h_2<? super T> actual) {
        this.actual = actual;
    }

    @Override
    public void a(z5.a_2 s) {
        // The subscription is stored only when c6.a_2.d accepts it, and actual receives this
        // wrapper rather than the raw upstream, so its cancels go through e.
        if (c6.a_2.d(upstream, s)) {
            this.upstream = s;
            actual.a(this);
        }
    }

    @Override
    public void f(T t) {
        if (done) {
            return;
        }

        // A null value cancels the upstream and is turned into an error through the normal b path.
        if (t == null) {
            upstream.e();
            b(d_2.a("onNext called with a null value."));
            return;
        }

        synchronized (this) {
            if (done) {
                return;
            }

            if (emitting) {
                k6.a_2<Object> q = queue;
                if (q == null) {
                    q = new k6.a_2<>(4);
                    queue = q;
                }

                // The value waits for the thread holding the emitter role, and this call returns
                // without delivering it.
                q.a(t);

                return;
            }

            emitting = true;
        }
        // Delivered outside the lock, so a slow actual does not block other producers, and a
        // reentrant call from actual finds emitting true and queues.
        actual.f(t);
        emitLoop();
    }

    @Override
    public void b(Throwable t) {
        if (done) {
            m6.a_2.b(t);
            return;
        }

        boolean alreadyDone;

        synchronized (this) {
            if (done) {
                alreadyDone = true;
            } else {
                done = true;

                if (emitting) {
                    k6.a_2<Object> q = queue;
                    if (q == null) {
                        q = new k6.a_2<>(4);
                        queue = q;
                    }

                    // the error replaces the first queued item
                    q.a[0] = new e_2.b_2(t);
                    // Returning here leaves delivery of the error to emitLoop on the emitting
                    // thread.
                    return;
                }
                alreadyDone = false;
                emitting = true;
            }
        }

        // alreadyDone covers the race where another thread set done between the unlocked check and
        // taking the lock.
        if (alreadyDone) {
            m6.a_2.b(t);
        } else {
            actual.b(t);
        }
    }

    @Override
    public void d() {
        if (done) {
            return;
        }

        synchronized (this) {
            if (done) {
                return;
            }

            if (emitting) {
                k6.a_2<Object> q = queue;
                if (q == null) {
                    q = new k6.a_2<>(4);
                    queue = q;
                }

                // Unlike b, done is not set on this path; the marker is queued, and emitLoop stops
                // delivering once it reaches it.
                q.a(e_2.COMPLETE);
                return;
            }
            // Set before the lock is released, so no later call can queue or deliver after
            // completion starts.
            done = true;
            emitting = true;
        }

        actual.d();
    }

    @SuppressWarnings("unchecked")
    void emitLoop() {
        for (; ; ) {
            k6.a_2<Object> q;
            synchronized (this) {
                // Taking the whole queue and clearing the field under the lock lets producers
                // start a fresh queue while this batch is drained.
                q = queue;
                if (q == null) {
                    // The role is released only inside the lock and only when no queue was found,
                    // so no producer can queue into a queue that nobody drains.
                    emitting = false;
                    return;
                }
                queue = null;
            }

            // the queue is a chain of 4-item arrays, each linking the next one in its last slot
            Object[] chunk = q.a;
            while (chunk != null) {
                for (int index = 0; index < 4; index++) {
                    Object item = chunk[index];
                    // A null slot marks the end of the filled part of the last chunk.
                    if (item == null) {
                        break;
                    }
                    if (item == e_2.COMPLETE) {
                        actual.d();
                        // Terminal markers end delivery, and emitting stays true, so later calls
                        // keep queueing instead of delivering.
                        return;
                    }
                    if (item instanceof e_2.b_2) {
                        actual.b(((e_2.b_2) item).C);
                        return;
                    }
                    if (item instanceof e_2.a_2) {
                        actual.a(null);
                    } else {
                        actual.f((T) item);
                    }
                }
                chunk = (Object[]) chunk[4];
            }
        }
    }

    @Override
    public void e() {
        // done is set before the upstream is cancelled, so later f and d calls are dropped at
        // their first check, and later errors go to m6.a_2.b.
        done = true;
        upstream.e();
    }
}

/*
 * Computes a value on first request and caches it, using double-checked locking on this object.
 * Only one thread runs the initializer at a time, and later calls reuse the stored result.
 */
package types;

import java.io.Serializable;

import kotlin.Lazy;
import kotlin.UNINITIALIZED_VALUE;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class SynchronizedLazy<T> implements Lazy<T>, Serializable {
    public Function0<? extends T> initializer;
    public volatile Object _value;
    public final Object lock;

    /**
     * Both the lock argument and the int are ignored; the instance itself is always used as the
     * monitor.
     */
    public SynchronizedLazy(Function0<? extends T> initializer, Object lock, int ignored) {
        this.initializer = initializer;
        this._value = UNINITIALIZED_VALUE.INSTANCE;
        this.lock = this;
    }

    @Override
    public boolean isInitialized() {
        return this._value != UNINITIALIZED_VALUE.INSTANCE;
    }

    @Override
    public String toString() {
        if (this._value != UNINITIALIZED_VALUE.INSTANCE) {
            return String.valueOf(getValue());
        }
        return "Lazy value not initialized yet.";
    }

    @Override
    public T getValue() {
        Object obj;
        Object obj2 = this._value;
        // The volatile read lets calls that come after initialization return without locking.
        if (obj2 != UNINITIALIZED_VALUE.INSTANCE) {
            return (T) obj2;
        }
        synchronized (this.lock) {
            obj = this._value;
            if (obj == UNINITIALIZED_VALUE.INSTANCE) {
                Function0<? extends T> init = this.initializer;
                Intrinsics.checkNotNull(init);
                obj = init.invoke();
                this._value = obj;
                // Dropping the initializer releases what it captured; if invoke throws, the value
                // stays unset and the next call retries.
                this.initializer = null;
            }
        }
        return (T) obj;
    }
}

package types;

import codec.CertFormatter;
import common.AppLogger;
import functions.Function0;

import java.io.Serializable;

public final class SynchronizedLazy<T> implements Lazy<T>, Serializable {
    public Function0<? extends T> initializer;
    public volatile Object _value;
    public final Object lock;

    public SynchronizedLazy(Function0<? extends T> initializer, Object lock, int ignored) {
        this.initializer = initializer;
        this._value = CertFormatter.UNINITIALIZED;
        this.lock = this;
    }

    @Override
    public String toString() {
        if (this._value != CertFormatter.UNINITIALIZED) {
            return String.valueOf(getValue());
        }
        return "Lazy value not initialized yet.";
    }

    @Override
    public T getValue() {
        Object obj;
        Object obj2 = this._value;
        if (obj2 != CertFormatter.UNINITIALIZED) {
            return (T) obj2;
        }
        synchronized (this.lock) {
            obj = this._value;
            if (obj == CertFormatter.UNINITIALIZED) {
                Function0<? extends T> init = this.initializer;
                AppLogger.checkNotNull(init);
                obj = init.invoke();
                this._value = obj;
                this.initializer = null;
            }
        }
        return (T) obj;
    }
}

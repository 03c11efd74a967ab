/*
 * Wraps a Throwable as a serialisable failure value whose equality, hash code and text all come
 * from the wrapped exception; equality compares the exceptions with a null-tolerant check.
 */
package types;

import androidx.activity.SharedHelpers;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Failure implements Serializable {
    public final Throwable exception;

    public Failure(Throwable exception) {
        this.exception = exception;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Failure && Intrinsics.areEqual(this.exception, ((Failure) other).exception);
    }

    @Override
    public int hashCode() {
        return this.exception.hashCode();
    }

    @Override
    public String toString() {
        return SharedHelpers.builder("Failure(").append(this.exception).append(')').toString();
    }
}

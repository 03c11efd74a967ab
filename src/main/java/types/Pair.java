/*
 * An immutable, serialisable pair of two values, compared field by field with null-tolerant
 * equality.
 */
package types;


import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Pair<A, B> implements Serializable {
    public final A first;
    public final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // Type arguments are not checked, so any Pair with equal fields matches.
        if (!(other instanceof Pair)) return false;
        Pair pair = (Pair) other;
        if (!Intrinsics.areEqual(this.first, pair.first)) return false;
        if (!Intrinsics.areEqual(this.second, pair.second)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int firstHash = this.first == null ? 0 : this.first.hashCode();
        int secondHash = this.second == null ? 0 : this.second.hashCode();
        // Combines the hashes as 31*first + second, with null counting as 0; for hashes 1 and 2
        // this gives 33.
        return (firstHash * 31) + secondHash;
    }

    @Override
    public String toString() {
        return "(" + this.first + ", " + this.second + ")";
    }
}

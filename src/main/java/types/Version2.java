/*
 * Represents a major.minor.patch version whose three parts, each from 0 to 255, are packed into
 * one integer that drives ordering, equality and hashing.
 */
package types;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

public final class Version2 implements Comparable {
    public static final Version2 BASE_VERSION;
    public final int major;
    public final int minor;
    public final int patch;
    public final int versionCode;

    public Version2(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        // The fields are set before the check so that the exception message can show the rejected
        // values.
        if (!new IntRange(0, 255).contains(major) || !new IntRange(0, 255).contains(minor) || !new IntRange(0, 255).contains(patch))
            throw new IllegalArgumentException("Version components are out of range: " + this.major + '.' + this.minor + '.' + this.patch);
        // Each part fills its own 8 bits; 1.7.10 gives 65536 + 1792 + 10 = 67338.
        this.versionCode = (this.major << 16) + (this.minor << 8) + this.patch;
    }

    @Override
    public int compareTo(Object o) {
        Version2 other = (Version2) o;
        Intrinsics.checkNotNullParameter(other, "other");
        // Codes stay below 2^24, so the subtraction cannot overflow and its sign gives the order.
        return this.versionCode - other.versionCode;
    }

    @Override
    public boolean equals(Object other) {
        Version2 version = null;
        if (this == other) return true;
        if (other instanceof Version2) version = (Version2) other;
        return version != null && this.versionCode == version.versionCode;
    }

    @Override
    public int hashCode() {
        return this.versionCode;
    }

    @Override
    public String toString() {
        return "" + this.major + '.' + this.minor + '.' + this.patch;
    }

    static {
        BASE_VERSION = new Version2(1, 7, 10);
    }
}

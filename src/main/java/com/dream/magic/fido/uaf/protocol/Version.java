/*
 * Carries a UAF protocol version as a major and minor pair that can be checked, compared and
 * serialized to pretty-printed JSON. The fields are boxed, so validate can tell an unset version
 * apart from a wrong one. An unset version comes from the no-argument constructor or from absent
 * JSON keys.
 */
package com.dream.magic.fido.uaf.protocol;

import com.dream.magic.fido.uaf.exception.InvalidException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Supports the "Version" parameter required by UAF
 */
public class Version implements UAFObject {

    private Short major;

    private Short minor;

    public Version() {
        major = null;
        minor = null;
    }

    public Version(int major, int minor) {
        this.major = (short) major;
        this.minor = (short) minor;
    }

    /**
     * Returns true only for version 1.0. Both fields are unboxed here, so they must be set.
     */
    public static boolean isValid(Version version) {
        return version.major == 1 && version.minor == 0;
    }

    /**
     * Compares by value, because each Short field is unboxed against the short getter result. This
     * overloads Object.equals rather than overriding it.
     */
    public boolean equals(Version ver) {
        if (this.major != ver.getMajor()) {
            return false;
        } else if (this.minor != ver.getMinor()) {
            return false;
        }
        return true;
    }

    @Override
    public void fromJSON(String json) {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        Version other = gson.fromJson(json, this.getClass());
        major = other.getMajor();
        minor = other.getMinor();
    }

    public short getMajor() {
        return major;
    }

    public short getMinor() {
        return minor;
    }

    public void setMajor(short major) {
        this.major = major;
    }

    public void setMinor(short minor) {
        this.minor = minor;
    }

    @Override
    public String toJSON() {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(this);
    }

    @Override
    public void validate() throws InvalidException {
        // A missing part raises code -9, and any value other than 1.0 raises -12. For example,
        // major 1 with minor 1 gives -12.
        if (major == null || minor == null) {
            throw new InvalidException(-9,
                    this.getClass().getName());
        }
        if (major != 1 || minor != 0) {
            throw new InvalidException(-12,
                    this.getClass().getName());
        }
    }
};

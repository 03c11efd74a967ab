/*
 * Converts objects to and from Java serialization bytes, returning null instead of throwing on any
 * failure. Reading goes through an ObjectInputStream that rejects every class name not in a fixed
 * list, so only those types can be rebuilt.
 */
package com.dream.magic.fido.uaf.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.List;

/**
 * 객체와 바이트 배열 간 (Java 직렬화) 변환. 실패하면 null.
 * Only the option tables (a Hashtable of strings, numbers and booleans) are read back.
 */
public class ConvertObject {

    /**
     * Names must match exactly, so a Number subclass other than Integer, or any other collection,
     * is rejected.
     */
    private static final List<String> READABLE_CLASSES = Arrays.asList("java.util.Hashtable",
            "java.lang.String", "java.lang.Number", "java.lang.Integer", "java.lang.Boolean");

    public static byte[] objectToByteArray(Object obj) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            oos.close();
            return bos.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public static Object ByteArrayToObject(byte[] data) {
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data)) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // This runs for each class descriptor in the stream, nested values included,
                    // so a table holding one disallowed type fails as a whole and the method
                    // returns null.
                    if (!READABLE_CLASSES.contains(desc.getName()))
                        throw new InvalidClassException(desc.getName(), "not an option table type");
                    return super.resolveClass(desc);
                }
            };
            try {
                return ois.readObject();
            } finally {
                ois.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
